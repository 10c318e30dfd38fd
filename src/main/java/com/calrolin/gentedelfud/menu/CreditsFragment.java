/*
 * Fragment that only inflates the credits layout as its view.
 */
package com.calrolin.gentedelfud.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixritor.gentedelfud.R;

/**
 * The credits tab: a static page.
 */
public class CreditsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.credits, container, false);

		return v;
	}

}
