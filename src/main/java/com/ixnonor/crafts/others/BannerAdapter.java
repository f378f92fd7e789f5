/*
 * Binds each Article2 in the inherited items list to a banner card in a RecyclerView grid and
 * sizes the card by whether its row is shared. onBindViewHolder sets the size and margins and
 * paints the colours. It then either resets the holder for a placeholder or loads the image, title
 * and click handler. Taps go to openBanner, which follows a deep link or opens the category's
 * video list. items, recyclerView, activity, black and helpers such as paintGradient and loadImage
 * come from CardListAdapter.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import config.AppConfig;

import couples.relationship.coach.advice.R;

import java.util.ArrayList;

/**
 * The home grid of category banners. A banner shows its image over its start/end colours with the
 * category name; a tap follows its deep link (through MainActivity) or, without one, opens the
 * category's video list. "ad" placeholder entries show a plain card and do nothing.
 */
public class BannerAdapter extends CardListAdapter {

    /**
     * Preferred full-width banner height in pixels; a value of 0 or less falls back to half of
     * screenWidth.
     */
    private final int nativeSize;
    private final int screenWidth;
    /**
     * margin drives the horizontal card margins and margin2 the vertical ones; each is divided
     * when applied.
     */
    private final int margin;
    private final int margin2;
    private final boolean showTitle;

    public BannerAdapter(ArrayList<Article2> items, int nativeSize, int screenWidth, int margin, int margin2,
                         ArrayList<Integer> hiddenPositions, Typeface regular, Typeface black, boolean connected,
                         int memoryClass, Resources resources, String packageName, Activity activity,
                         Object nativeAd, View progressView, boolean showTitle, RecyclerView recyclerView) {
        super(items, hiddenPositions, regular, black, connected, memoryClass, resources, packageName, activity,
                nativeAd, progressView, recyclerView);
        this.nativeSize = nativeSize;
        this.screenWidth = screenWidth;
        this.margin = margin;
        this.margin2 = margin2;
        this.showTitle = showTitle;
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final View card;
        final View background;
        final ImageView image;
        final TextView title;

        BannerHolder(View view) {
            super(view);
            card = view.findViewById(R.id.bannerCard);
            background = view.findViewById(R.id.bannerBackground);
            image = view.findViewById(R.id.bannerImage);
            title = view.findViewById(R.id.bannerTitle);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every item, placeholders included, so each one gets a cell.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false));
    }

    /** True when the grid gives this position less than the full width (two banners share the row). */
    private boolean isHalfWidth(int position) {
        try {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) manager;
                // A span size smaller than the span count means the row is shared. With 2 spans, a
                // size-1 item is half width and a size-2 item full width. Without a
                // GridLayoutManager, or if the lookup throws, the banner is treated as full width.
                return grid.getSpanSizeLookup().getSpanSize(position) < grid.getSpanCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BannerHolder holder = (BannerHolder) viewHolder;
        final Article2 banner = items.get(position);
        try {
            // Full-width banners are nativeSize high (half the screen width); half-width ones a bit lower.
            int height = nativeSize > 0 ? nativeSize : screenWidth / 2;
            // For example, screenWidth 1080 and nativeSize 0 give 540, and a half-width banner
            // then gets (int)(540 * 0.7) = 378.
            if (isHalfWidth(position))
                height = (int) (height * 0.7f);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
            // A height of 0 or less keeps the height the layout already has.
            if (height > 0)
                params.height = height;
            // margin 16 and margin2 16 give 8 px left and right and 4 px top and bottom;
            // neighbouring cards add their margins together.
            params.setMargins(margin / 2, margin2 / 4, margin / 2, margin2 / 4);
            holder.card.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Colours are painted before the placeholder check, so placeholders get them too; a null
        // item passes null colours.
        paintGradient(holder.background, banner == null ? null : banner.getStartColor(),
                banner == null ? null : banner.getEndColor());

        if (isPlaceholder(banner, position)) {
            // Holders are recycled, so a placeholder must clear the image, title and click handler
            // a previous banner may have left behind.
            holder.image.setImageDrawable(null);
            holder.title.setVisibility(View.GONE);
            holder.card.setOnClickListener(null);
            holder.card.setClickable(false);
            return;
        }

        loadImage(holder.image, banner.getThumbnail(), banner.getImageUrl());
        holder.title.setText(banner.getTitle());
        holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        setFont(holder.title, black);
        holder.card.setClickable(true);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner(banner);
            }
        });
    }

    private void openBanner(Article2 banner) {
        try {
            // Tracking sits in its own try, so a failure there cannot stop the navigation below.
            AppConfig.trackEvent("Home page", "banner clicked " + banner.getCategory(), AppConfig.tracker, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String link = banner.getDeepLink();
            // A blank link or the literal "facebook" is not followed; such banners open their
            // category list instead.
            if (link != null && !link.trim().isEmpty() && !link.equals("facebook")) {
                // Inside MainActivity the link is handled in place; from any other host
                // MainActivity is started with the link as its "link" extra.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).handleDeepLink(link.trim(), banner.getTitle(), activity);
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("link", link.trim());
                    activity.startActivity(intent);
                    showProgress();
                }
            } else {
                // The category doubles as the list's code and title, and the banner title is used
                // when no category is set.
                String code = banner.getCategory() != null ? banner.getCategory() : banner.getTitle();
                openVideoList(activity, code, code, false);
                showProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
