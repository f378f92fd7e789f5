/*
 * Holds the list data, fonts, device facts and host views that both card lists share, and supplies
 * their common steps. A subclass's onBindViewHolder calls isPlaceholder to decide whether a row is
 * an empty ad slot, then uses setFont, paintGradient and loadImage to fill a real card, and on a
 * tap calls openPlayer or openVideoList followed by showProgress. Every helper catches its own
 * exceptions and only prints them, so one bad item or missing view does not stop the rest of the
 * list from binding. The two static openers need no adapter instance, and the search results call
 * openVideoList directly.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixnonor.crafts.activity.SecondMainActivity;

import couples.relationship.coach.advice.R;

import java.util.ArrayList;

/**
 * Shared base of the card lists (BannerAdapter, VideoGridAdapter): holds what both constructors take,
 * loads thumbnails with Glide, paints an item's start/end colours, recognises the "ad" placeholder
 * entries and opens a video list or a video player in SecondMainActivity.
 */
public abstract class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Apps with a heap class at or below this get the small thumbnail instead of the large one. */
    private static final int LOW_MEMORY_CLASS = 96;

    /**
     * Never null after the constructor; subclasses index it by item index, and the list is kept by
     * reference, so later changes by the owner show up after a notify.
     */
    protected final ArrayList<Article2> items;
    /**
     * Holds indexes into items, not adapter positions: VideoGridAdapter passes the item index,
     * which differs once its articles row is inserted.
     */
    protected final ArrayList<Integer> adPositions;
    protected final Typeface regular;
    protected final Typeface black;
    protected final boolean networkAvailable;
    /**
     * Read by loadImage: 0 or below counts as unknown and gets the large image, and 1 to
     * LOW_MEMORY_CLASS gets the small one.
     */
    protected final int memoryClass;
    protected final Resources resources;
    protected final String packageName;
    protected final Activity activity;
    /** Ad object for the ad slots; ads are switched off and callers pass null. */
    protected final Object nativeAd;
    protected final View progressView;
    protected final RecyclerView recyclerView;

    protected CardListAdapter(ArrayList<Article2> items, ArrayList<Integer> adPositions, Typeface regular,
                              Typeface black, boolean networkAvailable, int memoryClass, Resources resources,
                              String packageName, Activity activity, Object nativeAd, View progressView,
                              RecyclerView recyclerView) {
        // Null lists become empty ones, so getItemCount, get and contains never meet null.
        this.items = items != null ? items : new ArrayList<Article2>();
        this.adPositions = adPositions != null ? adPositions : new ArrayList<Integer>();
        this.regular = regular;
        this.black = black;
        this.networkAvailable = networkAvailable;
        this.memoryClass = memoryClass;
        this.resources = resources;
        this.packageName = packageName;
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.progressView = progressView;
        this.recyclerView = recyclerView;
    }

    /** An ad slot: marked "ad" in its title, category or id, or listed among the ad positions. */
    protected boolean isPlaceholder(Article2 item, int position) {
        // A missing item is treated as a slot, so binders never dereference a null video.
        if (item == null)
            return true;
        // Each comparison is made on the literal, so a null title, category or id is simply no
        // match; for example, an item with id "ad" is a slot even if its title is real.
        return adPositions.contains(position) || "ad".equals(item.getTitle())
                || "ad".equals(item.getCategory()) || "ad".equals(item.getId());
    }

    /**
     * A null typeface leaves the view's current font; a null view throws inside the try and is
     * only printed.
     */
    protected static void setFont(TextView view, Typeface typeface) {
        try {
            if (typeface != null)
                view.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Paints a top-left to bottom-right gradient of the item's colours; bad or missing colours fall back. */
    protected static void paintGradient(View view, String startColor, String endColor) {
        try {
            // Each colour is parsed on its own, so one bad value only replaces that end; for
            // example, start "#12" (invalid length) with end "#FF0000" gives "#24C6DC" to red.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{parseColor(startColor, "#24C6DC"), parseColor(endColor, "#514A9D")});
            view.setBackground(gradient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback parse is outside this catch, so it must be a valid colour; otherwise the
     * exception reaches paintGradient's catch and the background stays unchanged.
     */
    private static int parseColor(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor(fallback);
        }
    }

    /**
     * Loads the large image, or the small one on a low-memory device, falling back to whichever exists.
     * Offline, only images already in Glide's cache are shown.
     */
    protected void loadImage(ImageView view, String small, String large) {
        try {
            // For example, memoryClass 64 prefers the small image, while 256 or 0 prefers the
            // large one.
            boolean preferSmall = memoryClass > 0 && memoryClass <= LOW_MEMORY_CLASS;
            String url = preferSmall ? small : large;
            // If the preferred size is null or empty the other size is used instead; for example,
            // a device with memoryClass 256 whose item has no large URL gets the small one.
            if (url == null || url.isEmpty())
                url = preferSmall ? large : small;
            RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(activity).load(url)
                    .placeholder(ResourcesCompat.getDrawable(resources, R.drawable.tile_default, null))
                    .centerCrop();
            // Offline, a load that is not already cached fails instead of going to the network.
            if (!networkAvailable)
                request = request.onlyRetrieveFromCache(true);
            request.into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Covers the list with the host's progress overlay until the next screen is up (the host hides it on resume). */
    protected void showProgress() {
        // A null overlay is skipped, so hosts without one can pass null.
        try {
            if (progressView != null)
                progressView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the video list of a category (or tag) in SecondMainActivity. */
    public static void openVideoList(Activity activity, String code, String name, boolean tag) {
        // Every list shares the same extras, with only code, name and tag varying; search results
        // pass the same string as code and name.
        Intent intent = new Intent(activity, SecondMainActivity.class);
        intent.putExtra("videofragment", true);
        intent.putExtra("code", code);
        intent.putExtra("name", name);
        // Put as the String "true", not a boolean, so it has to be read back with getStringExtra.
        intent.putExtra("sliding", "true");
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /**
     * Opens the player for a video. A saved shorts code "<code>_shortsVideo_<category>" opens the
     * shorts player for that category, as the favourites list does.
     */
    public static void openPlayer(Activity activity, Article2 video, String category) {
        Intent intent = new Intent(activity, SecondMainActivity.class);
        String code = video.getId();
        // For example, "abc_shortsVideo_love" splits into ["abc", "love"], while an id without the
        // marker leaves parts null and the plain id is used.
        String[] parts = code != null && code.contains("_shortsVideo_") ? code.split("_shortsVideo_") : null;
        // split drops trailing empty strings, so "abc_shortsVideo_" gives ["abc"] and falls
        // through to the normal player with code "abc".
        if (parts != null && parts.length > 1 && !parts[1].isEmpty()) {
            intent.putExtra("playerShortsFavfragment", true);
            intent.putExtra("code", parts[0]);
            intent.putExtra("category", parts[1]);
        } else {
            intent.putExtra("playerfragment", true);
            // Here the outside category is used; parts[0] covers the marker-with-empty-category
            // case, and a null id is passed on as null.
            intent.putExtra("code", parts != null && parts.length > 0 ? parts[0] : code);
            intent.putExtra("category", category);
        }
        // Title and channel are sent for both player kinds.
        intent.putExtra("title", video.getTitle());
        intent.putExtra("channel", video.getChannel());
        activity.startActivity(intent);
    }
}
