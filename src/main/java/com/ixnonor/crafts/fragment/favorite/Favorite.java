/*
 * Shows the stored favorite articles in a list once the fragment's view exists, or an empty-state
 * layout when there are none. onViewCreated gets an AppConfig, either from the hosting
 * MainActivity or newly built, and reads the favorites from its database. A non-empty list goes to
 * populateList, which picks a one- or two-column layout and builds an ArticleAdapter. The adapter
 * is attached only when a network connection is reported. Otherwise a non-cancelable dialog offers
 * Retry, which repeats the check, or Cancel, which finishes the hosting activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.Article2;

import couples.relationship.coach.advice.R;

import favorites.ArticleAdapter;

import config.AppConfig;

import java.util.ArrayList;

public class Favorite extends Fragment {
    private View fragmentView;
    private RecyclerView recyclerView;
    private ConstraintLayout noDataLayout;
    /**
     * Set in onViewCreated and must be non-null before its database is read. It comes from the
     * host's analyticsHelper when the host is a MainActivity, otherwise from a fresh AppConfig.
     */
    AppConfig dataStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the dialog but does not show it. Retry checks connectivity again and either attaches
     * the adapter or builds and shows a fresh dialog, so the user can retry any number of times.
     * If building throws, null is returned, and the caller's show() throws inside its own try
     * block.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final RecyclerView recyclerView, final ArticleAdapter articleAdapter)
    {
        AlertDialog dialog = null;
        try
        {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if(isNetworkAvailable(context)){
                                    recyclerView.setAdapter(articleAdapter);
                                }else{
                                    buildNoConnectionDialog(context,recyclerView,articleAdapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast fails when the context is not an Activity; that exception
                            // is only printed.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView=inflater.inflate(R.layout.fragment_favorite, container, false);
        return fragmentView;
    }

    /**
     * Returns true only when an active network exists and reports connected. The result starts as
     * true, so if the lookup itself throws, the network counts as available and the adapter gets
     * attached.
     */
    public boolean isNetworkAvailable(Context context)
    {
        boolean result = true;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Either attaches the adapter now or hands the choice to the retry dialog, so the list stays
     * empty until a connection is seen.
     */
    public void showAdapterOrDialog(Context context, RecyclerView recyclerView, ArticleAdapter articleAdapter)
    {
        try
        {
            if(isNetworkAvailable(context))
            {
                recyclerView.setAdapter(articleAdapter);
            }
            else
            {
                buildNoConnectionDialog(context,recyclerView,articleAdapter).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataLayout=view.findViewById(R.id.noDataLayout);
        recyclerView=view.findViewById(R.id.favoriteRecyclerView);
        try {
            // The cast throws when the host is not a MainActivity, for example FavoriteActivity.
            // The catch below then builds a standalone AppConfig with null arguments.
            dataStore = ((MainActivity) getActivity()).analyticsHelper;
            if (dataStore == null) {
                dataStore = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            dataStore = new AppConfig(getActivity(), null, null);
        }

        try {
            ArrayList<Article2> data = dataStore.database.getFavorites();
            // A null or empty result hides the list and shows noDataLayout. populateList is
            // skipped, so no connectivity check or dialog happens.
            if (data!=null && data.size()>0) {
                recyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                populateList(data);
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure here, such as a missing database, leaves both views as the layout
            // inflated them.
            Log.d("thearticleadapter", "from error "+ e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Needs recyclerView from onViewCreated. It keeps up to 20 off-screen item views cached so
     * scrolling back does not rebind them.
     */
    public void populateList(ArrayList<Article2> listItem){
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // One favorite gets a single full-width column. Two or more use a 2-span grid, so 5
        // favorites fill rows of 2, 2 and 1.
        if(listItem.size()<=1){
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        else{
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        }
        ArticleAdapter articleAdapter = new ArticleAdapter(getContext(), listItem);
        showAdapterOrDialog(getContext(),recyclerView,articleAdapter);
    }
}
