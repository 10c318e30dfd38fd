/*
 * Pager adapter that keeps a TabHost and a ViewPager in step. The constructor sets itself as the
 * pager's adapter and as the listener of both views. addTab records a TabInfo and adds the tab,
 * and getItem builds a fresh fragment from that record by class name and arguments. A tab change
 * moves the pager and scrolls the tab row; a page change selects the tab while blocking focus
 * moves. Tab position and page position are the same index into tabs, so tabs must be added in
 * display order.
 */
package com.calrolin.gentedelfud.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixritor.gentedelfud.R;

import java.util.ArrayList;

/**
 * Ties a TabHost to a ViewPager: each tab is a page holding its own fragment. Choosing a tab pages
 * the ViewPager there and paging selects the matching tab. The tabs' own content is an empty view.
 */
public class GenteDelFudTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * Used to build the empty tab views and to instantiate the fragments.
	 */
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager pager;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	/**
	 * Everything getItem needs to build a page's fragment; the tag is kept along with it.
	 */
	static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * Gives every tab an empty, zero-size content view; the pages show the fragments.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		public DummyTabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public GenteDelFudTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.tabHost = tabHost;
		this.pager = pager;
		this.tabHost.setOnTabChangedListener(this);
		this.pager.setAdapter(this);
		this.pager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(context));
		String tag = tabSpec.getTag();

		// The tab is recorded before it is added, because adding the first tab selects it at once.
		TabInfo info = new TabInfo(tag, clss, args);
		tabs.add(info);
		tabHost.addTab(tabSpec);
		// Tells the pager that the count has grown, so the new page can be shown.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet; args
		// becomes the new fragment's arguments.
		return Fragment.instantiate(context, info.clss.getName(), info.args);
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index equals the page index, because each tab and its page are added together.
		int position = tabHost.getCurrentTab();
		// When onPageSelected set the tab, the pager is already on this page, so the exchange
		// between the two listeners stops here.
		pager.setCurrentItem(position);
		scrollToTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab would move focus to the tab row; the focus is kept where it was.
		TabWidget widget = tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The tab row scrolls horizontally; the selected tab is centred in it where possible.
	 */
	private void scrollToTab(int position) {
		// The offset centres the tab: in a row 400 px wide, a tab at left 600 and 100 wide scrolls
		// to 600 - 150 = 450, leaving 150 px on each side.
		HorizontalScrollView scroll = (HorizontalScrollView) tabHost.findViewById(R.id.horizontalScrollView);
		View tab = tabHost.getTabWidget().getChildTabViewAt(position);
		// Only a tab row that holds the tab's view can be scrolled to it.
		if (tab != null)
			scroll.smoothScrollTo(tab.getLeft() - (scroll.getWidth() - tab.getWidth()) / 2, 0);
	}
}
