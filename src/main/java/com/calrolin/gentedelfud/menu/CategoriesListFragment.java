/*
 * Shows the product categories loaded over HTTP as a list without dividers, and opens
 * ProductsActivity for the tapped category. onActivityCreated creates the empty adapter and calls
 * initPath, whose success callback appends each category. Unlike the bloggers list, it shows no
 * progress dialog and no empty-view text, and a failed request is only logged. RegionComparator
 * orders Path objects by region.
 */
package com.calrolin.gentedelfud.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrolin.gentedelfud.ProductsActivity;
import com.calrolin.gentedelfud.categories.CategoriesAdapter;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Category;
import com.calrolin.gentedelfud.model.Path;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CategoriesListFragment extends ListFragment {
    private static final String TAG = "CategoriesListFragment";

    private ArrayList<Category> categoriesArray;
    private CategoriesAdapter arrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_item, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        categoriesArray = new ArrayList<Category>();
        arrayAdapter = new CategoriesAdapter(getActivity(), categoriesArray);
        setListAdapter(arrayAdapter);
        // Passing null removes the separator line between rows.
        getListView().setDivider(null);
        initPath();
    }

    private void initPath() {
        HTTPWrapper wr = new HTTPWrapper(new HTTPWrapperAdapter() {

            @Override
            public void getCategoriesListResponse(List<Category> categoryesList) {
                // initPath runs once for each onActivityCreated call and appends to the adapter
                // without clearing it first.
                for (int i = 0; i < categoryesList.size(); i++) {
                    Category c = categoryesList.get(i);
                    arrayAdapter.add(c);
                }
            }

            @Override
            public void requestDidFail(String errorMessage) {
                // The error message is not shown to the user, so a failed request leaves the list
                // empty.
                Log.e(TAG, "Error");
            }
        });
        wr.getCategoriesList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("FragmentList", "Item clicked: " + id);
        Category c = (Category) l.getAdapter().getItem(position);

        Intent intent = new Intent();
        intent.setClass(getActivity(), ProductsActivity.class);
        Bundle b = new Bundle();
        // The category id is passed as the "product_category_id" extra of the intent that starts
        // ProductsActivity.
        b.putLong("product_category_id", c.getId_product_category());
        intent.putExtras(b);
        startActivity(intent);
    }

    class RegionComparator implements Comparator<Path> {

        @Override
        public int compare(Path lhs, Path rhs) {
            // A null region on the left always compares as smaller, even when the right one is
            // also null. A null on the right compares as larger. Otherwise the result comes from
            // the regions' own compareTo, so null regions sort first.
            return lhs.getRegion() == null ? -1 : rhs.getRegion() == null ? 1 : lhs.getRegion().compareTo(rhs.getRegion());
        }
    }
}
