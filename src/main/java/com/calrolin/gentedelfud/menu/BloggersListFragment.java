/*
 * Shows a searchable list of bloggers loaded over HTTP, and opens BloggerDetailsActivity for the
 * one the user taps. onCreateView inflates the layout and wires the search field to the adapter's
 * filter. onActivityCreated then creates the empty adapter and starts the request. initBlogger
 * shows a progress dialog through the host activity, and the HTTP callbacks fill the adapter, set
 * the empty-view text and dismiss that dialog. The watcher reads arrayAdapter only when the user
 * types, so it relies on onActivityCreated having run after onCreateView.
 */
package com.calrolin.gentedelfud.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.BloggerDetailsActivity;
import com.calrolin.gentedelfud.blogger.BloggersAdapter;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Blogger;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class BloggersListFragment extends ListFragment {
    private static final String TAG = "BloggersListFragment";

    /**
     * Id passed to the host activity's showDialog and dismissDialog for the loading dialog shown
     * while the list request runs.
     */
    public final static int PROGRESS_DIALOG = 0;

    /**
     * Backing list for the adapter; it receives entries only through arrayAdapter.add in the
     * response callback.
     */
    private ArrayList<Blogger> bloggersArray;
    private BloggersAdapter arrayAdapter;
    private EditText searchContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_item, container, false);
        searchContainer = (EditText) v.findViewById(R.id.search_bar_container);
        searchContainer.setVisibility(View.VISIBLE);
        // Each text change re-runs the adapter's filter with the whole current search text, not
        // just the typed characters.
        searchContainer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                arrayAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bloggersArray = new ArrayList<Blogger>();
        arrayAdapter = new BloggersAdapter(getActivity(), bloggersArray);
        setListAdapter(arrayAdapter);
        initBlogger();
    }

    private void initBlogger() {
        // Both callbacks below dismiss this dialog, even when the fragment's view is already gone,
        // provided the activity is still attached.
        getActivity().showDialog(PROGRESS_DIALOG);
        HTTPWrapper wr = new HTTPWrapper(new HTTPWrapperAdapter() {
            @Override
            public void getBloggersListResponse(List<Blogger> bloggeresList) {
                // The user has left the page: its view is gone, only the dialog is closed.
                if(getView() == null) {
                    if(getActivity() != null)
                        getActivity().dismissDialog(PROGRESS_DIALOG);
                    return;
                }
                try {
                    // An empty response puts the no-results text in the list's empty view; a
                    // non-empty one clears that text.
                    if (bloggeresList.size() == 0) {
                        ((TextView) getView().findViewById(android.R.id.empty)).setText("Nessun risultato disponibile");
                    } else {
                        ((TextView) getView().findViewById(android.R.id.empty)).setText("");
                    }
                    // Entries are appended in the order received, and the full list is also handed
                    // to setAllModels afterwards.
                    for (int i = 0; i < bloggeresList.size(); i++) {
                        Blogger c = bloggeresList.get(i);
                        arrayAdapter.add(c);
                    }
                    arrayAdapter.setAllModels(bloggeresList);
                    getActivity().dismissDialog(PROGRESS_DIALOG);
                } catch (Exception ex) {
                    getActivity().dismissDialog(PROGRESS_DIALOG);
                }
            }

            @Override
            public void requestDidFail(String errorMessage) {
                Log.e(TAG, "Error");
                // The user has left the page: its view is gone, only the dialog is closed.
                if(getView() == null) {
                    if(getActivity() != null)
                        getActivity().dismissDialog(PROGRESS_DIALOG);
                    return;
                }
                getActivity().dismissDialog(PROGRESS_DIALOG);
                ((TextView) getView().findViewById(android.R.id.empty)).setText("Nessun risultato disponibile");

            }
        });
        // The list is filled only when one of the callbacks above is invoked.
        wr.getBloggersList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("FragmentList", "Item clicked: " + id);
        // The item is read from the ListView's own adapter at the clicked position, and its
        // blogger id is passed as the "blogger_id" extra.
        Blogger c = (Blogger) l.getAdapter().getItem(position);

        Intent intent = new Intent();
        intent.setClass(getActivity(), BloggerDetailsActivity.class);
        Bundle b = new Bundle();
        b.putLong("blogger_id", c.getId_blogger());
        intent.putExtras(b);
        startActivity(intent);
    }

}
