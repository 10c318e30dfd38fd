/*
 * Shows four season sections, each with a toggle image and a grid of categories, and fills the
 * grids from one seasonality request. onActivityCreated gives each grid an adapter and an item
 * listener, sets every toggle to its down arrow, and then calls initSeasonality, whose callback
 * adds each season's categories to the matching adapter. A tap on a toggle goes through onClick to
 * a per-season handler, which flips its arrow and calls executeLayoutExpand, so at most one
 * section stays visible. A tap on a grid item opens ProductDetailsActivity with that category's
 * product id.
 */
package com.calrolin.gentedelfud.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrolin.gentedelfud.ProductDetailsActivity;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Category;
import com.calrolin.gentedelfud.model.Seasonality;
import com.calrolin.gentedelfud.seasonality.ImageAdapter;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonalityFragment extends Fragment implements View.OnClickListener {

	protected final static String TAG = "SeasonalityFragment";
	/**
	 * These lists back the adapters and are filled only through the adapters' add calls in the
	 * response callback.
	 */
	private List<Category> winter_cat, summer_cat, autumn_cat, spring_cat;
	private ImageAdapter winter_adp, summer_adp, spring_adp, autumn_adp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.seasons, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		winter_cat = new ArrayList<Category>();
		summer_cat = new ArrayList<Category>();
		spring_cat = new ArrayList<Category>();
		autumn_cat = new ArrayList<Category>();

		GridView gridview = (GridView) getView().findViewById(
				R.id.wintergridview);
		gridview.setOnItemClickListener(new SeasonItemClickListener("WINTER"));
		// Each adapter must exist before initSeasonality runs, because the response callback adds
		// to these fields.
		winter_adp = new ImageAdapter(getActivity(), winter_cat);
		gridview.setAdapter(winter_adp);

		GridView gridview1 = (GridView) getView().findViewById(
				R.id.summergridview);
		gridview1.setOnItemClickListener(new SeasonItemClickListener("SUMMER"));
		summer_adp = new ImageAdapter(getActivity(), summer_cat);
		gridview1.setAdapter(summer_adp);

		GridView gridview2 = (GridView) getView().findViewById(
				R.id.springgridview);
		gridview2.setOnItemClickListener(new SeasonItemClickListener("SPRING"));
		spring_adp = new ImageAdapter(getActivity(), spring_cat);
		gridview2.setAdapter(spring_adp);

		GridView gridview3 = (GridView) getView().findViewById(
				R.id.autumngridview);
		gridview3.setOnItemClickListener(new SeasonItemClickListener("AUTUMN"));
		autumn_adp = new ImageAdapter(getActivity(), autumn_cat);
		gridview3.setAdapter(autumn_adp);

		ImageView winterIW = (ImageView) getView().findViewById(
				R.id.seasonalityWinterButton);
		// All four toggles share this fragment as their listener, and onClick tells them apart by
		// view id.
		winterIW.setOnClickListener(this);
		winterIW.setImageResource(R.drawable.season_winter_row_down);

		ImageView summerIW = (ImageView) getView().findViewById(
				R.id.seasonalitySummerButton);
		summerIW.setOnClickListener(this);
		summerIW.setImageResource(R.drawable.season_summer_row_down);

		ImageView springIW = (ImageView) getView().findViewById(
				R.id.seasonalitySpringButton);
		springIW.setOnClickListener(this);
		springIW.setImageResource(R.drawable.season_spring_row_down);

		ImageView autumnIW = (ImageView) getView().findViewById(
				R.id.seasonalityAutumnButton);
		autumnIW.setOnClickListener(this);
		autumnIW.setImageResource(R.drawable.season_autumn_row_down);

		// Called last, so the grids and adapters it fills are already set up.
		initSeasonality();

	}

	private void initSeasonality() {
		HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {
			@Override
			public void getSeasonalityResponse(Seasonality seasonality) {
				// Each season's list is copied item by item into its adapter; an empty list leaves
				// that grid empty.
				for (int i = 0; i < seasonality.getWinter_cat().size(); i++) {
					Category c = seasonality.getWinter_cat().get(i);
					winter_adp.add(c);
				}
				for (int i = 0; i < seasonality.getSummer_cat().size(); i++) {
					Category c = seasonality.getSummer_cat().get(i);
					summer_adp.add(c);
				}
				for (int i = 0; i < seasonality.getSpring_cat().size(); i++) {
					Category c = seasonality.getSpring_cat().get(i);
					spring_adp.add(c);
				}
				for (int i = 0; i < seasonality.getAutumn_cat().size(); i++) {
					Category c = seasonality.getAutumn_cat().get(i);
					autumn_adp.add(c);
				}
			}

			@Override
			public void requestDidFail(String error) {
				// On failure only a fixed message is logged and no category is added, so all grids
				// stay empty.
				Log.e(TAG, "Error");
			}
		});
		wrapper.getSeasonality();
	}

	class SeasonItemClickListener implements AdapterView.OnItemClickListener {
		private String season;

		public SeasonItemClickListener(String season) {
			this.season = season;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// The item comes from the clicked grid's own adapter, so one class serves all four
			// grids.
			Category c = (Category) parent.getAdapter().getItem(pos);
			Intent intent = new Intent();
			intent.setClass(getActivity(), ProductDetailsActivity.class);
			Bundle b = new Bundle();
			// Sent under "product_id" as a long taken from getId_product_category.
			b.putLong("product_id", c.getId_product_category());
			intent.putExtras(b);
			startActivity(intent);

		}
	}

	public void onSpringClick(View v) {
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.seasonalityspringlayout);

		// The visibility of this season's layout decides the action: if it is shown, every section
		// is hidden and the arrow points down; otherwise only spring is shown and the arrow points
		// up.
		if (ll.getVisibility() == LinearLayout.VISIBLE) {
			((ImageView) v).setImageResource(R.drawable.season_spring_row_down);
			executeLayoutExpand(false, false, false, false);
		} else {
			((ImageView) v).setImageResource(R.drawable.season_spring_row_up);
			// Spring is the last argument of executeLayoutExpand, after winter, summer and autumn.
			executeLayoutExpand(false, false, false, true);
		}
	}

	private void changeButtonIcon(ImageView imageView, boolean b) {

	}

	public void onWinterClick(View v) {
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.seasonalitywinterlayout);

		// Same toggle as spring: an open winter closes all sections, and a closed winter opens
		// winter alone through the first argument.
		if (ll.getVisibility() == LinearLayout.VISIBLE) {
			((ImageView) v).setImageResource(R.drawable.season_winter_row_down);
			executeLayoutExpand(false, false, false, false);
		} else {
			((ImageView) v).setImageResource(R.drawable.season_winter_row_up);
			executeLayoutExpand(true, false, false, false);
		}
	}

	public void onAutumnClick(View v) {
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.seasonalityautumnlayout);

		if (ll.getVisibility() == LinearLayout.VISIBLE) {
			((ImageView) v).setImageResource(R.drawable.season_autumn_row_down);
			executeLayoutExpand(false, false, false, false);
		} else {
			((ImageView) v).setImageResource(R.drawable.season_autumn_row_up);
			// Autumn is the third argument.
			executeLayoutExpand(false, false, true, false);
		}
	}

	public void onSummerClick(View v) {
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.seasonalitysummerlayout);

		if (ll.getVisibility() == LinearLayout.VISIBLE) {
			((ImageView) v).setImageResource(R.drawable.season_summer_row_down);
			executeLayoutExpand(false, false, false, false);
		} else {
			((ImageView) v).setImageResource(R.drawable.season_summer_row_up);
			// Summer is the second argument.
			executeLayoutExpand(false, true, false, false);
		}
	}

	/**
	 * Sets the button's left drawable to drawId, and its right drawable to a down arrow when
	 * closed is true or an up arrow otherwise.
	 */
	private void changeButtonIcon(Button button, int drawId, boolean closed) {
		Drawable d = getResources().getDrawable(drawId);
		// setCompoundDrawables draws nothing for a drawable without bounds, so each one gets its
		// intrinsic size here.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		Drawable arrowd;
		if (closed)
			arrowd = getResources().getDrawable(R.drawable.icon_down_arrow);
		else
			arrowd = getResources().getDrawable(R.drawable.icon_up_arrow);

		arrowd.setBounds(0, 0, arrowd.getIntrinsicWidth(),
				arrowd.getIntrinsicHeight());

		button.setCompoundDrawables(d, null, arrowd, null);

	}

	@Override
	public void onClick(View button) {
		// The checks are independent, but a view has one id, so at most one handler runs.
		if (button.getId() == R.id.seasonalityWinterButton) {
			onWinterClick(button);
		}
		if (button.getId() == R.id.seasonalitySummerButton) {
			onSummerClick(button);
		}
		if (button.getId() == R.id.seasonalitySpringButton) {
			onSpringClick(button);
		}
		if (button.getId() == R.id.seasonalityAutumnButton) {
			onAutumnClick(button);
		}
	}

	/**
	 * Shows the layout and grid of each season whose flag is true and sets the rest to GONE.
	 * Callers pass at most one true, and passing all false collapses every section. For example,
	 * (true, false, false, false) leaves only winter visible, and (false, false, false, true)
	 * leaves only spring.
	 */
	private void executeLayoutExpand(boolean winter, boolean summer,
			boolean autumn, boolean spring) {

		// Layouts are found through the activity and grids through the fragment view, so both must
		// be on screen when this runs.
		LinearLayout aull = (LinearLayout) getActivity().findViewById(
				R.id.seasonalityautumnlayout);
		GridView augridview = (GridView) getView().findViewById(
				R.id.autumngridview);
		if (autumn) {
			aull.setVisibility(LinearLayout.VISIBLE);
			augridview.setVisibility(LinearLayout.VISIBLE);
		} else {
			aull.setVisibility(LinearLayout.GONE);
			augridview.setVisibility(LinearLayout.GONE);
		}

		LinearLayout sull = (LinearLayout) getActivity().findViewById(
				R.id.seasonalitysummerlayout);
		GridView sugridview = (GridView) getView().findViewById(
				R.id.summergridview);
		if (summer) {
			sull.setVisibility(LinearLayout.VISIBLE);
			sugridview.setVisibility(LinearLayout.VISIBLE);
		} else {
			sull.setVisibility(LinearLayout.GONE);
			sugridview.setVisibility(LinearLayout.GONE);
		}

		LinearLayout will = (LinearLayout) getActivity().findViewById(
				R.id.seasonalitywinterlayout);
		GridView wigridview = (GridView) getView().findViewById(
				R.id.wintergridview);
		if (winter) {
			will.setVisibility(LinearLayout.VISIBLE);
			wigridview.setVisibility(LinearLayout.VISIBLE);
		} else {
			will.setVisibility(LinearLayout.GONE);
			wigridview.setVisibility(LinearLayout.GONE);
		}

		LinearLayout spll = (LinearLayout) getActivity().findViewById(
				R.id.seasonalityspringlayout);
		GridView spgridview = (GridView) getView().findViewById(
				R.id.springgridview);
		if (spring) {
			spll.setVisibility(LinearLayout.VISIBLE);
			spgridview.setVisibility(LinearLayout.VISIBLE);
		} else {
			spll.setVisibility(LinearLayout.GONE);
			spgridview.setVisibility(LinearLayout.GONE);
		}
	}

}
