/*
 * A two-level list. The outer adapter binds one GroupHolder per group. The inner AppRowAdapter, an
 * inner class, fills that group's horizontal row and reads the outer context, displayWidth and
 * openApp. setGroups swaps all data and redraws every row. indexes remaps a row position to a
 * group index. A tap on an app goes through openApp, which starts OtherAppsActivity and logs
 * "groupAppOpened".
 */
package appgroups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import java.util.ArrayList;

import config.AppConfig;
import couples.relationship.coach.advice.R;

/**
 * The app-groups list: one card per group (name, description, image) with a horizontal row of its
 * apps. Tapping an app opens OtherAppsActivity with the app's package name as extra "appName".
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {

    Context context;
    Activity activity;
    AppConfig dataStore;
    ArrayList<GroupItem> groups = new ArrayList<>();
    ArrayList<String> labels;
    /**
     * Maps a row position to an index in groups.
     */
    ArrayList<Integer> indexes;
    /**
     * Used to size the app cards in each row. It is 0 or less when unknown, and then the layout's
     * own width applies.
     */
    int displayWidth;
    int displayHeight;

    public GroupingAdapter(Context context, Activity activity, AppConfig dataStore, ArrayList<String> labels,
                           ArrayList<Integer> indexes, int displayWidth, int displayHeight) {
        this.context = context;
        this.activity = activity;
        this.dataStore = dataStore;
        this.labels = labels;
        this.indexes = indexes;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    /** Replaces the shown groups; labels and indexes say, per row, which group it shows. */
    public void setGroups(ArrayList<GroupItem> groups, ArrayList<String> labels, ArrayList<Integer> indexes) {
        // A null list becomes empty, so getItemCount returns 0 instead of failing.
        this.groups = groups != null ? groups : new ArrayList<GroupItem>();
        this.labels = labels;
        this.indexes = indexes;
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Maps the position through indexes when that list has an entry for it. For example, with
     * indexes [2, 0, 1], row 0 shows groups[2]. An index out of range for groups throws, is
     * caught, and falls back to groups.get(position). The same fallback applies when indexes is
     * null or shorter than the position.
     */
    private GroupItem groupAt(int position) {
        try {
            if (indexes != null && position < indexes.size()) {
                return groups.get(indexes.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups.get(position);
    }

    @Override
    public int getItemCount() {
        // labels/indexes may hold rows of earlier parses (GroupingFragment appends to them), so
        // never more rows than groups.
        return groups.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        GroupItem group = groupAt(position);
        holder.name.setText(group.name);
        holder.description.setText(group.shortDescription);
        // An empty description is hidden so the card leaves no blank line.
        holder.description.setVisibility(group.shortDescription.isEmpty() ? View.GONE : View.VISIBLE);
        try {
            // The holder is recycled, so both branches set visibility. An image hidden for an
            // earlier group is shown again when this group has a url.
            if (group.imageUrl.isEmpty()) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                Glide.with(context).load(group.imageUrl).placeholder(R.drawable.tile_default).into(holder.image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each bind gives the row a new AppRowAdapter over this group's apps list.
        holder.apps.setAdapter(new AppRowAdapter(group.apps));
    }

    /** Opens the page of one app. */
    void openApp(AppItem app) {
        // The extra "appName" carries the package name, not the display name.
        try {
            Intent intent = new Intent(activity, OtherAppsActivity.class);
            intent.putExtra("appName", app.packageName);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so the event is logged even when starting the activity failed. The
        // language comes from the same "languageset" pref as the other events.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("app", app.packageName);
            bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString("languageset", "en"));
            FirebaseAnalytics.getInstance(context).logEvent("groupAppOpened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        ImageView image;
        RecyclerView apps;

        GroupHolder(View view) {
            super(view);
            name = view.findViewById(R.id.groupName);
            description = view.findViewById(R.id.groupDescription);
            image = view.findViewById(R.id.groupImage);
            apps = view.findViewById(R.id.groupAppsRecycler);
            // The layout manager is set once per holder when it is created. setAdapter on each
            // bind reuses it.
            apps.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /** The horizontal row of a group's apps. */
    class AppRowAdapter extends RecyclerView.Adapter<AppHolder> {
        /**
         * The group's list, held by reference and not copied.
         */
        final ArrayList<AppItem> apps;

        AppRowAdapter(ArrayList<AppItem> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @NonNull
        @Override
        public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_app, parent, false);
            // Overrides the inflated width. For example, a displayWidth of 1080 gives 1080 / 3.3 =
            // 327 px per card.
            if (displayWidth > 0) {
                // three cards and a bit of the next per screen width
                view.getLayoutParams().width = (int) (displayWidth / 3.3f);
            }
            return new AppHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppHolder holder, int position) {
            final AppItem app = apps.get(position);
            holder.name.setText(app.name);
            try {
                // parseColor accepts forms like "#RRGGBB". It throws for "" or an unknown value,
                // and the card then turns light grey.
                holder.card.setCardBackgroundColor(Color.parseColor(app.color));
            } catch (Exception e) {
                holder.card.setCardBackgroundColor(Color.LTGRAY);
            }
            try {
                // An empty url skips the load. The front image shows the tile until its picture
                // arrives.
                if (!app.backImageUrl.isEmpty()) {
                    Glide.with(context).load(app.backImageUrl).into(holder.backImage);
                }
                if (!app.frontImageUrl.isEmpty()) {
                    Glide.with(context).load(app.frontImageUrl).placeholder(R.drawable.tile_default).into(holder.frontImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is set again on every bind, so a recycled card opens the app it shows
            // now, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp(app);
                }
            });
        }
    }

    class AppHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView backImage;
        ImageView frontImage;
        TextView name;

        AppHolder(View view) {
            super(view);
            card = view.findViewById(R.id.groupAppCard);
            backImage = view.findViewById(R.id.groupAppBackImage);
            frontImage = view.findViewById(R.id.groupAppFrontImage);
            name = view.findViewById(R.id.groupAppName);
        }
    }
}
