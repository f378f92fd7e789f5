/*
 * Shows a one-column list of strings that match the text typed in a search box, keeping each entry
 * of MainActivity.selectedItems that contains the query, ignoring case. onCreateView builds the
 * view once, fills the list with every item by filtering on an empty query, and registers a text
 * watcher. Each text change rebuilds results, passes the new list to the adapter and refreshes it,
 * then shows or hides the no-results label.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SearchResultAdapter;

import config.AppConfig;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    View rootView;
    Boolean active = true;
    /**
     * Each filter run assigns a new list here instead of clearing this one, so anything holding
     * the old reference keeps stale contents.
     */
    public ArrayList<String> results = new ArrayList<>();
    RecyclerView recyclerView;
    EditText searchBox;
    TextView noResultsView;
    SearchResultAdapter adapter;
    AppConfig dataHelper;

    private void applyFilter(final String input) {
        filterResults(input);
    }

    /**
     * Lowercases both sides and keeps substring matches. For example, query "ab" keeps "Cabin" and
     * "ABC" but not "Bay". A null input throws before results is reassigned, so the previous list
     * stays in place.
     */
    private void filterResults(String input) {
        try {
            final String query = input.toLowerCase();
            results = new ArrayList<>();
            for (String item : MainActivity.selectedItems) {
                if (item.toLowerCase().contains(query)) {
                    results.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned at once, so the adapter and text watcher are set up only on
        // the first call.
        if (rootView == null) {
            rootView = inflater.inflate(couples.relationship.coach.advice.R.layout.search_fragment, container, false);
        } else {
            return rootView;
        }
        try {
            // The helper falls back to a new AppConfig when the activity's field is null or the
            // cast or lookup throws.
            dataHelper = ((MainActivity) getActivity()).analyticsHelper;
            if (dataHelper == null) {
                dataHelper = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            dataHelper = new AppConfig(getActivity(), null, null);
        }
        recyclerView = (RecyclerView) rootView.findViewById(couples.relationship.coach.advice.R.id.recyclerView);
        searchBox = (EditText) rootView.findViewById(couples.relationship.coach.advice.R.id.search_box);
        noResultsView = (TextView) rootView.findViewById(couples.relationship.coach.advice.R.id.noresults);
        GridLayoutManager resultLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(resultLayoutManager);
        try {
            // An empty query is contained in every string, so the list starts with all items.
            filterResults("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new SearchResultAdapter(results, getActivity());
        recyclerView.setAdapter(adapter);
        searchBox.setHint("Search here");
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // This call must come before updateResults, because filtering replaces results
                    // with a new list object.
                    applyFilter(s.toString().toLowerCase());
                    adapter.updateResults(results);
                    adapter.refresh();
                    try {
                        // The label is updated after the refresh, so it matches what the list now
                        // shows.
                        if (results.size() < 1) {
                            noResultsView.setVisibility(View.VISIBLE);
                        } else {
                            noResultsView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }
}
