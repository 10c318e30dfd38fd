/*
 * Hosts the menu screen: a TabHost and a ViewPager paired by GenteDelFudTabsAdapter, with nine
 * fragment tabs added in a fixed order. The restored tab tag and the favourites page lookup both
 * depend on that order. The activity registers itself as the favourites listener and refreshes the
 * favourites page when told of a change. It keeps location updates running only while resumed, and
 * it forwards activity results to FacebookManager.
 */
package com.calrolin.gentedelfud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrolin.gentedelfud.facebook.FacebookManager;
import com.calrolin.gentedelfud.location.GeolocationManager;
import com.calrolin.gentedelfud.menu.BloggersListFragment;
import com.calrolin.gentedelfud.menu.CategoriesListFragment;
import com.calrolin.gentedelfud.menu.CreditsFragment;
import com.calrolin.gentedelfud.menu.GenteDelFudTabsAdapter;
import com.calrolin.gentedelfud.menu.NotesFragment;
import com.calrolin.gentedelfud.menu.NotificationsFragment;
import com.calrolin.gentedelfud.menu.PathsListFragment;
import com.calrolin.gentedelfud.menu.PreferredListFragment;
import com.calrolin.gentedelfud.menu.RegionsNavigationListFragment;
import com.calrolin.gentedelfud.menu.SeasonalityFragment;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.google.android.maps.MapView;
import com.ixritor.gentedelfud.R;

/**
 * Lint's NewApi check is silenced; the strip calls that need API 8 are guarded by a version check
 * in onCreate.
 */
@SuppressLint({ "NewApi", "NewApi", "NewApi" })
public class GenteDelFudPagerFragmentActivity extends FragmentActivity implements PreferredInfo.ChangePreferredListener {
	TabHost mTabHost;
	ViewPager mPager;
	GenteDelFudTabsAdapter mTabsAdapter;
	
	// Created lazily by getMapView, then returned on every later call.
	private MapView mapView;
	// A copy of the bundle passed to onCreate.
	private Bundle savedInstanceState;
	private ProgressDialog progressDialog;
	public static final int PROGRESS_DIALOG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState=savedInstanceState;
		setContentView(R.layout.tabs_scroll);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		// The Facebook singleton is created only if absent, so an existing instance is kept;
		// onActivityResult needs one to exist.
		if(FacebookManager.getInstance()==null)
			FacebookManager.createInstance(this);

		mPager = (ViewPager)findViewById(R.id.menupager);

		// The adapter receives both the tab host and the pager, which keeps tabs and pages linked
		// by position.
		mTabsAdapter = new GenteDelFudTabsAdapter(this, mTabHost, mPager);    

		mTabsAdapter.addTab( mTabHost.newTabSpec("categories").setIndicator(getResources().getText(R.string.categories), getResources().getDrawable(R.drawable.categories)), CategoriesListFragment.class, null );
		mTabsAdapter.addTab( mTabHost.newTabSpec("regionsnavigation").setIndicator(getResources().getText(R.string.regions_navigation), getResources().getDrawable(R.drawable.regions)), RegionsNavigationListFragment.class, null );
		mTabsAdapter.addTab( mTabHost.newTabSpec("paths").setIndicator(getResources().getText(R.string.paths), getResources().getDrawable(R.drawable.paths)), PathsListFragment.class, null );
		mTabsAdapter.addTab( mTabHost.newTabSpec("bloggers").setIndicator(getResources().getText(R.string.bloggers), getResources().getDrawable(R.drawable.blogger)), BloggersListFragment.class, null );
		mTabsAdapter.addTab( mTabHost.newTabSpec("notes").setIndicator(getResources().getText(R.string.notes), getResources().getDrawable(R.drawable.menu_appunti_icon)), NotesFragment.class, null );
		mTabsAdapter.addTab( mTabHost.newTabSpec("seasons").setIndicator(getResources().getText(R.string.seasons), getResources().getDrawable(R.drawable.seasonality)), SeasonalityFragment.class, null );
		// Only the favourites tab gets arguments: the PREF flag set to true.
		Bundle b = new Bundle();
		b.putBoolean("PREF", true);
		// This is the seventh tab added, at index 6, which the tag in updatePreferredFragment
		// depends on; reordering the tabs above breaks that lookup.
		mTabsAdapter.addTab( mTabHost.newTabSpec("preferred").setIndicator(getResources().getText(R.string.preferred), getResources().getDrawable(R.drawable.preferred)), PreferredListFragment.class, b );
		mTabsAdapter.addTab( mTabHost.newTabSpec("notifications").setIndicator(getResources().getText(R.string.notifications), getResources().getDrawable(R.drawable.notifications)), NotificationsFragment.class, null );
		mTabsAdapter.addTab( mTabHost.newTabSpec("credits").setIndicator(getResources().getText(R.string.credits), getResources().getDrawable(R.drawable.credits)), CreditsFragment.class, null );
		// Restoring must come after the addTab calls, since a tag matches only once its tab
		// exists.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		
		centerText();

		// The strip methods exist from API 8 (Froyo), so older devices keep the default look.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			mTabHost.getTabWidget().setStripEnabled(true);
			mTabHost.getTabWidget().setLeftStripDrawable(R.drawable.strip_tab);
			mTabHost.getTabWidget().setRightStripDrawable(R.drawable.strip_tab);
		}
		
		// Registers this activity for favourite changes, which arrive through onPreferredChanged.
		PreferredInfo.setOnChangePreferredListener(this);
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        
        // getInstance needs an instance created earlier, as the main activity's onCreate does.
        GeolocationManager.getInstance().startUpdateLocation();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		GeolocationManager.getInstance().stopUpdateLocation();
	}

	// Styles every tab and puts its title at the bottom
	private void centerText(){
		int tabCount = mTabHost.getTabWidget().getTabCount();
		for(int i=0; i<tabCount; i++) {
			View mView = mTabHost.getTabWidget().getChildTabViewAt(i);
			// Tabs whose view is missing are skipped.
			if(mView!=null){
				mView.getLayoutParams().height = mView.getLayoutParams().height*1;
				mView.setBackgroundResource(R.drawable.tab_bg_selector);

				View tv = mView.findViewById(android.R.id.title);
				// The title is styled only if it is a TextView: bottom-aligned, multi-line, in the
				// red_gdf colour, full height, with 10 pixel side padding.
				if (tv instanceof TextView) {
					((TextView) tv).setGravity(Gravity.BOTTOM);
					((TextView) tv).setSingleLine(false);
					((TextView) tv).setTextColor(getResources().getColor(R.color.red_gdf));
					tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					tv.setPadding(10, 0, 10, 0);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate passes this saved tag to setCurrentTabByTag when the activity is re-created.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	
	public MapView getMapView(){
		// The MapView is built once, with the maps API key resource, and the same instance is
		// returned afterwards.
		if(mapView==null)
			mapView = new MapView(this, getResources().getString(R.string.maps_api_key));
		return mapView;
	}
	
	/**
	 * Reloads the favourites tab (page 6) if its fragment exists; one made later reads them anew.
	 */
	public void updatePreferredFragment(){
		// The tag is built from the pager id and position 6; a null result means that page's
		// fragment has not been created yet.
		PreferredListFragment preferred = (PreferredListFragment) getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.menupager + ":6");
		if(preferred != null)
			preferred.updateInfo();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case PROGRESS_DIALOG:
			try{
			// Works as in the main activity: the dialog shows at once, and an invalid window token
			// leaves the result null.
			progressDialog = ProgressDialog.show(GenteDelFudPagerFragmentActivity.this, "",
					"Caricamento in corso...");
			dialog=progressDialog;
			}catch (WindowManager.BadTokenException ev) {}
			break;

		default:
			dialog = null;
			break;

		}
		return dialog;
	}
	
	@Override
	public void onPreferredChanged() {
		updatePreferredFragment();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to FacebookManager, which relies on the instance made in
		// onCreate.
		FacebookManager.getInstance().authorizeCallback(requestCode, resultCode, data);
	}
}
