/*
 * A progress dialog that back key and outside touches cannot cancel, which closes itself ten
 * seconds after showing. onShow starts a countdown whose finish dismisses it, and onDismiss
 * cancels that countdown so it cannot fire after an earlier dismissal.
 */
package com.calrolin.gentedelfud.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.WindowManager;

public class CustomProgressDialog extends ProgressDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

	private CountDownTimer cdt;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, String titleDialog, String contentMessage) {
		this(context);
		setIcon(0);
		setTitle(titleDialog);
		setMessage(contentMessage);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		// FLAG_ALT_FOCUSABLE_IM keeps the dialog window from interacting with the soft keyboard.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}


	@Override
	public void onShow(DialogInterface dialog) {
		
		cdt = new CountDownTimer(10000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				dismiss();		//dismiss after 10s
			}
		};
		cdt.start();
		
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		if (cdt != null)
			cdt.cancel();
	}

}
