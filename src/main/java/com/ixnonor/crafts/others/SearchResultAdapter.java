/*
 * Shows the search matches as one tappable row per name. The owner hands over a new list with
 * updateResults and then calls refresh, because updateResults on its own notifies nothing. A tap
 * sends the name as both code and display name to CardListAdapter.openVideoList, with tag false.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import couples.relationship.coach.advice.R;

import java.util.ArrayList;

/** The search results: one row per category or keyword name; a tap opens its video list. */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultHolder> {

    private ArrayList<String> results;
    private final Activity activity;

    public SearchResultAdapter(ArrayList<String> results, Activity activity) {
        // A null list becomes empty, so getItemCount returns 0 rather than throwing.
        this.results = results != null ? results : new ArrayList<String>();
        this.activity = activity;
    }

    /** Takes the new filtered list; refresh() then redraws. */
    public void updateResults(ArrayList<String> results) {
        // Only the reference is swapped; the rows are redrawn when refresh calls
        // notifyDataSetChanged.
        this.results = results != null ? results : new ArrayList<String>();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ResultHolder(View view) {
            super(view);
            name = view.findViewById(R.id.searchResultName);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        // Final so that the listener keeps this bind's name; a recycled holder gets a new listener
        // on every bind.
        final String name = results.get(position);
        holder.name.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failing start is printed rather than crashing the tap.
                    CardListAdapter.openVideoList(activity, name, name, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
