/*
 * Feeds a RecyclerView from two parallel lists: sectionTags picks each row's type and
 * sectionPositions maps plan rows onto items, while subclasses supply only the card layout. Course
 * chips and selectCourse work through shared preferences, storing the chosen course and then
 * either returning to MainActivity or clearing the fragment's lists for refreshDietList to refill.
 * A plan tap stores plan details, shows the interstitial when adsAllowed permits, and opens
 * DietExploreActivity once the ad closes or fails.
 */
package pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.diet_list.CourseSelectActivity;
import com.ixnonor.crafts.diet_list.DietExploreActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.util.ArrayList;

import config.AppConfig;
import couples.relationship.coach.advice.R;

/**
 * The plan list of DietListFragment, shared by the phone (LinearDietAdapter) and tablet
 * (GridDietAdapter) layouts. Rows follow sectionTags: "coursesSelect" is the course selector,
 * "newDietData" a plan card showing items.get(sectionPositions.get(row)).
 */
public abstract class BaseDietAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_COURSES = 0;
    static final int TYPE_PLAN = 1;

    /**
     * There are two Activity references: context serves resources, views, Glide and preferences,
     * while activity starts screens, shows ads and is handed to the fragment.
     */
    final Activity context;
    final Activity activity;
    final ArrayList<DietItem> items;
    /**
     * Not final: it is replaced through setInterstitialAd and cleared once an ad is shown.
     */
    InterstitialAd interstitialAd;
    final AppConfig helper;
    final ArrayList<String> courseNames;
    final ArrayList<String> coursePackages;
    final DietListFragment fragment;
    /**
     * Parallel to sectionPositions, with one entry per row; both lists belong to the fragment and
     * are emptied in selectCourse.
     */
    final ArrayList<String> sectionTags;
    /**
     * For a plan row, the index into items that it shows; the selector row's entry goes unused.
     */
    final ArrayList<Integer> sectionPositions;
    final SharedPreferences prefs;

    BaseDietAdapter(Activity context, Activity activity, ArrayList<DietItem> items, InterstitialAd interstitialAd,
                    AppConfig helper, ArrayList<String> courseNames, ArrayList<String> coursePackages,
                    DietListFragment fragment, ArrayList<String> sectionTags, ArrayList<Integer> sectionPositions) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.interstitialAd = interstitialAd;
        this.helper = helper;
        this.courseNames = courseNames;
        this.coursePackages = coursePackages;
        this.fragment = fragment;
        this.sectionTags = sectionTags;
        this.sectionPositions = sectionPositions;
        // One preferences file named after the package, where course, plan, ad and purchase keys
        // are read and written.
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The layout of one plan card. */
    abstract int cardLayout();

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public int getItemCount() {
        // A null tag list yields an empty list rather than a crash.
        return sectionTags != null ? sectionTags.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any tag other than coursesSelect, even an unknown one, becomes a plan card.
        return "coursesSelect".equals(sectionTags.get(position)) ? TYPE_COURSES : TYPE_PLAN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_COURSES) {
            return new CoursesHolder(inflater.inflate(R.layout.item_diet_courses, parent, false));
        }
        // Plan cards use the subclass's layout, so phone and tablet differ only in the card.
        return new PlanHolder(inflater.inflate(cardLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding errors are logged, so one bad row can't crash the list.
        try {
            if (holder instanceof CoursesHolder) {
                bindCourses((CoursesHolder) holder);
            } else {
                int index = sectionPositions.get(position);
                // A position pointing outside items is skipped instead of throwing.
                if (index >= 0 && index < items.size()) {
                    bindPlan((PlanHolder) holder, items.get(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- course selector ----

    private void bindCourses(CoursesHolder holder) {
        // Chips are rebuilt from scratch on every bind, so a recycled row never keeps old chips.
        holder.chips.removeAllViews();
        boolean any = courseNames != null && coursePackages != null && !courseNames.isEmpty();
        // Without a course list (pref "courseVisibility" empty or unreadable) the row takes no room.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Height 0 and GONE together collapse the row, while the RecyclerView still counts it.
        lp.height = any ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.itemView.setLayoutParams(lp);
        holder.itemView.setVisibility(any ? View.VISIBLE : View.GONE);
        if (!any) return;

        // The chip whose package equals the stored currentCourseId is drawn as selected.
        String current = prefs.getString("currentCourseId", "");
        float density = context.getResources().getDisplayMetrics().density;
        // The loop stops at the shorter list, so a name without a package, or the reverse, gets no
        // chip.
        for (int i = 0; i < courseNames.size() && i < coursePackages.size(); i++) {
            // Copied to a final local so the click listener captures this chip's index.
            final int pos = i;
            boolean selected = coursePackages.get(i).equals(current);
            TextView chip = new TextView(context);
            chip.setText(courseNames.get(i));
            chip.setTextSize(14);
            chip.setSelected(selected);
            chip.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
            GradientDrawable bg = new GradientDrawable();
            // Sizes are in dp scaled by density: at density 2.0 the corner radius is 32 px and the
            // padding 28 by 16 px.
            bg.setCornerRadius(16 * density);
            bg.setColor(selected ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.parseColor("#EEEEEE"));
            chip.setBackground(bg);
            int padH = (int) (14 * density), padV = (int) (8 * density);
            chip.setPadding(padH, padV, padH, padV);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.setMarginEnd((int) (8 * density));
            chip.setLayoutParams(clp);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCourse(pos);
                }
            });
            holder.chips.addView(chip);
        }
    }

    /**
     * Makes course pos the current one (currentCourseId = its package name, which the fragment
     * sends as "&appname="; currentCourseIdPos; currentCourseName) and shows its plans: in place
     * through the fragment, or, on CourseSelectActivity, back on MainActivity's diet tab.
     */
    void selectCourse(int pos) {
        try {
            String pkg = coursePackages.get(pos);
            // A null or empty package, or the course already current, changes nothing: no
            // preferences write, no tracking, no refresh.
            if (pkg == null || pkg.equals("") || pkg.equals(prefs.getString("currentCourseId", ""))) return;
            // apply updates the in-memory values at once and writes to disk later, so later reads
            // of this preferences file already see the new course.
            prefs.edit()
                    .putString("currentCourseId", pkg)
                    .putInt("currentCourseIdPos", pos)
                    .putString("currentCourseName", courseNames.get(pos))
                    .apply();
            AppConfig.trackEvent("Courses", "Course selected", pkg, false);

            // CLEAR_TOP removes activities above an existing MainActivity in the task, and finish
            // closes this screen, so the user lands back on MainActivity.
            if (activity instanceof CourseSelectActivity) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("fromCourseSelect", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            }

            // The lists are the fragment's own; the new course's plans are built into them afresh.
            items.clear();
            sectionTags.clear();
            sectionPositions.clear();
            // The selector row is put back at once so the list keeps its course chips while the
            // fragment rebuilds; its position entry 0 is never read.
            sectionTags.add("coursesSelect");
            sectionPositions.add(Integer.valueOf(0));
            // Notifies before the refresh so the RecyclerView drops rows whose indexes no longer
            // exist in the cleared items.
            notifyDataSetChanged();
            fragment.refreshDietList(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- plan cards ----

    private void bindPlan(PlanHolder holder, final DietItem item) {
        holder.name.setText(item.getName());
        holder.description.setText(item.getDescription());
        setOptional(holder.badge, item.getBadgeLabel());
        setOptional(holder.time, item.getTimeTaken());
        // A null or empty cover URL shows the default tile directly; otherwise that tile is the
        // placeholder while Glide loads.
        if (item.getCoverImage() != null && !item.getCoverImage().equals("")) {
            Glide.with(context).load(item.getCoverImage()).placeholder(R.drawable.tile_default_diet).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.tile_default_diet);
        }
        // The listener is set on every bind, so a recycled card always opens the plan it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlanClicked(item);
            }
        });
    }

    /**
     * Null or empty text hides the view; anything else sets it and makes it visible again, undoing
     * an earlier hide on a recycled card.
     */
    private static void setOptional(TextView view, String text) {
        if (text == null || text.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Ads only for users who have bought nothing, and only when the server allows them. */
    boolean adsAllowed() {
        // Missing keys read as false, so ads need showAds stored as true and every purchase flag
        // absent or false; any one purchase turns them off.
        return prefs.getBoolean("showAds", false)
                && !prefs.getBoolean("premiumapp", false)
                && !prefs.getBoolean("purchased", false)
                && !prefs.getBoolean("monthlySubscribed", false)
                && !prefs.getBoolean("sixMonthSubscribed", false)
                && !prefs.getBoolean("ConsumablePremiumFullApp", false)
                && !prefs.getBoolean("removeAdsPurchased", false);
    }

    /** Records the plan for the plan screens, shows the interstitial when allowed, then opens the plan. */
    void onPlanClicked(final DietItem item) {
        try {
            // Stored before the ad so the values are in place whichever path ends up opening the
            // plan; a failed write doesn't block opening.
            prefs.edit()
                    .putString("currentPlanName", item.getName())
                    .putInt("lessonsCount", item.getLessonsCount())
                    .putInt("chaptersCount", item.getChaptersCount())
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Taken into a local before the field is cleared, so this ad is the one shown.
        InterstitialAd ad = interstitialAd;
        if (ad != null && adsAllowed()) {
            Log.d("learnads", "showing interstitial");
            // An ad is shown once; the fragment loads the next one.
            interstitialAd = null;
            try {
                // The callback is set before show, so the plan opens after the ad is dismissed or
                // fails to show, never while it is on screen.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        openPlan(item);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        openPlan(item);
                    }
                });
                ad.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                // If show throws, the plan opens straight away.
                openPlan(item);
            }
            try {
                // The next ad load starts right away, while this one is still on screen, with the
                // fragment's adLoaded flag reset first.
                fragment.adLoaded = false;
                fragment.loadInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no ad, or ads not allowed, the plan opens at once.
            openPlan(item);
        }
    }

    void openPlan(DietItem item) {
        try {
            AppConfig.trackEvent("Courses", "Plan opened", item.getName(), false);
            Intent intent = new Intent(activity, DietExploreActivity.class);
            // The plan itself travels as the dietItem extra.
            intent.putExtra("dietItem", item);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class CoursesHolder extends RecyclerView.ViewHolder {
        final LinearLayout chips;

        CoursesHolder(View itemView) {
            super(itemView);
            chips = itemView.findViewById(R.id.dietCourseChips);
        }
    }

    static class PlanHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView badge;
        final TextView name;
        final TextView description;
        final TextView time;

        PlanHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.dietCover);
            badge = itemView.findViewById(R.id.dietBadge);
            name = itemView.findViewById(R.id.dietName);
            description = itemView.findViewById(R.id.dietDescription);
            time = itemView.findViewById(R.id.dietTime);
        }
    }
}
