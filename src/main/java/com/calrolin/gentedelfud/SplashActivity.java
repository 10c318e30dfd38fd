package com.calrolin.gentedelfud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;

import com.ixritor.gentedelfud.R;

//imposta l'activity dello splash
public class SplashActivity extends Activity {
	//timer del countdown
	private CountDownTimer splashTimer;
	
	
	/**
	 * metodo chiamato quando l'activity viene avviata
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		// Removing the title bar below must come before setContentView.
		super.onCreate(savedInstanceState);

		// Removing the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//imposta lo splash layout come interfaccia
		setContentView(R.layout.splash_layout);

		// creo il timer dello splash
		splashTimer = new CountDownTimer(3000, 3000) {
			// The tick interval equals the total, 3000 ms, so ticks do nothing and only onFinish
			// matters, 3 s after start.
			public void onTick(long millisUntilFinished) {	//do nothing 
			}
			//in qualunque caso passa alla home activity
			public void onFinish() { 
				goHomeActivity();	
			}
		};

		// Start timer
		splashTimer.start();
	}
	
	/**
	 * chiamato quando l'activity viene distrutta, anche se ricreata: il timer non avvia la home
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashTimer.cancel();
	}

	/**
	 * chiamato quando lo splash termina
	 */
	private void goHomeActivity() {
		//avvia l'activy generale dell'app
		Intent goHome = new Intent(this, GenteDelFudMainActivity.class);
		// Finishing removes the splash, so back from home does not return here.
		startActivity(goHome);
		//termina l'activity dello splash
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//per il back si esce dall'applicazione	    
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process at once, so the pending timer never opens the home
			// activity.
			System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
