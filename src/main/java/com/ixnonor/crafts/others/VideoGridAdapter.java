/*
 * Lays out the video list as one flat adapter over items plus at most one extra articles row.
 * articlesRowPosition chooses that row's adapter position, and itemIndex maps every other position
 * back to an index in items; getItemCount, getItemViewType and the grid span lookup are all
 * derived from these two. Binding sizes each card from the screen width and the grid's span count,
 * paints its colours, and then either blanks it as an ad slot or fills it and wires a tap that
 * logs the click, opens the player and shows the progress overlay. The articles row holds a nested
 * horizontal TeaserAdapter.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import be.ArticleItem;

import config.AppConfig;

import couples.relationship.coach.advice.R;

import java.util.ArrayList;

/**
 * The video list of a category, tag or the favourites: a card per video (thumbnail, title, channel,
 * views on its start/end colours) that opens the player, "ad" placeholders as plain cards, and, once
 * setArticles has been called, one full-width row of related-article teasers after the first rows.
 */
public class VideoGridAdapter extends CardListAdapter {

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_ARTICLES = 1;
    /** The articles row follows this many videos (or the whole list when it is shorter). */
    private static final int ARTICLES_AFTER = 4;

    /**
     * Only used to pick the title size here: 17sp in a single-column list, 14sp in a grid.
     */
    private final boolean useLinearLayout;
    private final int screenWidth;
    /**
     * Minimum card height in a grid of more than one column; 0 or below sets no minimum.
     */
    private final int itemHeight;
    /**
     * Sent to the player on a tap, except that "favourites" is sent as an empty string.
     */
    private final String category;
    /**
     * Only picks the analytics label: "tag video clicked" or "video clicked".
     */
    private final boolean tagged;
    /**
     * A private copy of the teasers; whether it is empty decides if the articles row exists at
     * all.
     */
    private final ArrayList<ArticleItem> articles = new ArrayList<>();

    public VideoGridAdapter(ArrayList<Article2> items, ArrayList<Integer> adPositions, Typeface regular, Typeface black,
                            boolean networkAvailable, int memoryClass, Resources resources, String packageName,
                            Activity activity, Object nativeAd, View progressView, boolean useLinearLayout,
                            RecyclerView recyclerView, int screenWidth, int itemHeight, String category,
                            boolean tagged) {
        super(items, adPositions, regular, black, networkAvailable, memoryClass, resources, packageName, activity,
                nativeAd, progressView, recyclerView);
        this.useLinearLayout = useLinearLayout;
        this.screenWidth = screenWidth;
        this.itemHeight = itemHeight;
        this.category = category;
        this.tagged = tagged;
        // The span lookup is installed only if a GridLayoutManager is already attached to
        // recyclerView when this adapter is built; a linear manager or none leaves spans alone,
        // and a null recyclerView throws here and is only printed.
        try {
            // The articles row spans every column of a grid.
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // getItemViewType is asked on every lookup, so the full-width span follows
                        // the row when setArticles adds or removes it.
                        return getItemViewType(position) == TYPE_ARTICLES ? grid.getSpanCount() : 1;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the related articles as one row inside the list; an empty list removes the row. */
    public void setArticles(ArrayList<ArticleItem> list) {
        // The list is copied rather than kept, so later changes by the caller don't reach the
        // adapter.
        articles.clear();
        if (list != null)
            articles.addAll(list);
        // A full refresh is needed because adding or removing the row shifts every later position
        // by one.
        notifyDataSetChanged();
    }

    private int articlesRowPosition() {
        // For example, 10 videos put the row at position 4; with 2 videos it goes at position 2,
        // after both; with no articles it returns -1.
        return articles.isEmpty() ? -1 : Math.min(ARTICLES_AFTER, items.size());
    }

    private int itemIndex(int position) {
        int row = articlesRowPosition();
        // With the row at 4, positions 0 to 3 map to items 0 to 3 and position 5 maps to item 4;
        // with no row (-1), positions map unchanged.
        return (row >= 0 && position > row) ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        // One extra position for the articles row, only while there are articles.
        return items.size() + (articles.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == articlesRowPosition() ? TYPE_ARTICLES : TYPE_VIDEO;
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final View card;
        final ImageView thumbnail;
        final View info;
        final TextView title;
        final TextView channel;
        final TextView views;

        VideoHolder(View view) {
            super(view);
            card = view.findViewById(R.id.videoCard);
            thumbnail = view.findViewById(R.id.videoThumbnail);
            info = view.findViewById(R.id.videoInfo);
            title = view.findViewById(R.id.videoTitle);
            channel = view.findViewById(R.id.videoChannel);
            views = view.findViewById(R.id.videoViews);
        }
    }

    static class ArticlesRowHolder extends RecyclerView.ViewHolder {
        final TextView heading;
        final RecyclerView list;

        ArticlesRowHolder(View view) {
            super(view);
            heading = view.findViewById(R.id.articlesHeading);
            list = view.findViewById(R.id.articlesList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ARTICLES) {
            ArticlesRowHolder holder = new ArticlesRowHolder(inflater.inflate(R.layout.video_articles_row, parent, false));
            // Set once when the holder is created, because the holder and its inner list are
            // reused across binds.
            holder.list.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
            return holder;
        }
        return new VideoHolder(inflater.inflate(R.layout.video_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ArticlesRowHolder) {
            ArticlesRowHolder holder = (ArticlesRowHolder) viewHolder;
            setFont(holder.heading, black);
            // A fresh adapter over a copy on every bind, so the row shows the articles as they
            // were at bind time.
            holder.list.setAdapter(new TeaserAdapter(new ArrayList<>(articles)));
            return;
        }
        final VideoHolder holder = (VideoHolder) viewHolder;
        // Converted from the adapter position first; using position directly would skip a video
        // and run past the end once the row exists.
        final int index = itemIndex(position);
        final Article2 video = items.get(index);
        // Sized before the placeholder check, so ad slots take the same space as videos and the
        // grid rows stay aligned.
        sizeCard(holder);
        // For a null item the colours are null, so paintGradient uses its fallback colours.
        paintGradient(holder.info, video == null ? null : video.getStartColor(), video == null ? null : video.getEndColor());

        // Gets the item index, so the indexes in adPositions count videos and ignore the articles
        // row.
        if (isPlaceholder(video, index)) {
            // The holder may be a recycled video card, so its image, texts, views line and
            // listener are cleared; otherwise the slot would show and open the previous video.
            holder.thumbnail.setImageDrawable(null);
            holder.title.setText("");
            holder.channel.setText("");
            holder.views.setVisibility(View.GONE);
            holder.card.setOnClickListener(null);
            holder.card.setClickable(false);
            return;
        }

        loadImage(holder.thumbnail, video.getThumbnail(), video.getImageUrl());
        holder.title.setText(video.getTitle());
        // The size is set on every bind because holders are shared across positions.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, useLinearLayout ? 17 : 14);
        setFont(holder.title, black);
        holder.channel.setText(video.getChannel());
        setFont(holder.channel, regular);
        // The views line is shown only with a non-empty count, formatted by the video_views
        // string; otherwise it is hidden.
        if (video.getViews() != null && !video.getViews().isEmpty()) {
            holder.views.setText(activity.getString(R.string.video_views, video.getViews()));
            holder.views.setVisibility(View.VISIBLE);
            setFont(holder.views, regular);
        } else {
            holder.views.setVisibility(View.GONE);
        }
        // Turns clicks back on for a holder that a placeholder bind made unclickable.
        holder.card.setClickable(true);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging has its own try, so an analytics failure still opens the player.
                try {
                    AppConfig.logEvent("Sliding page", tagged ? "tag video clicked" : "video clicked",
                            AppConfig.trackingId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The favourites list is no category of its own, so the player gets none.
                    openPlayer(activity, video, "favourites".equals(category) ? "" : category);
                    // Runs only after openPlayer returned, so a failed start never leaves the
                    // overlay covering the list.
                    showProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 16:9 thumbnails across one column; grid cards are at least itemHeight high so rows line up. */
    private void sizeCard(VideoHolder holder) {
        try {
            // A linear list counts as one column; a grid uses its span count.
            int columns = 1;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager)
                columns = ((GridLayoutManager) manager).getSpanCount();
            if (screenWidth > 0) {
                ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                // Divides before scaling, so with screenWidth 1080 and 2 columns: 1080/2 = 540,
                // then 540*9/16 = 303 px; with 1 column: 1080*9/16 = 607 px.
                params.height = screenWidth / columns * 9 / 16;
                holder.thumbnail.setLayoutParams(params);
            }
            // Set to 0 in a single column, so a recycled card drops a minimum height left from
            // grid use.
            holder.card.setMinimumHeight(columns > 1 && itemHeight > 0 ? itemHeight : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The teaser cards of the articles row; a tap opens the article's page in the browser. */
    private class TeaserAdapter extends RecyclerView.Adapter<TeaserAdapter.TeaserHolder> {
        private final ArrayList<ArticleItem> teasers;

        TeaserAdapter(ArrayList<ArticleItem> teasers) {
            // Holds the copy made in onBindViewHolder, so it never changes under this adapter.
            this.teasers = teasers;
        }

        class TeaserHolder extends RecyclerView.ViewHolder {
            final View card;
            final ImageView image;
            final TextView title;
            final TextView summary;

            TeaserHolder(View view) {
                super(view);
                card = view.findViewById(R.id.articleCard);
                image = view.findViewById(R.id.articleImage);
                title = view.findViewById(R.id.articleTitle);
                summary = view.findViewById(R.id.articleSummary);
            }
        }

        @Override
        public int getItemCount() {
            return teasers.size();
        }

        @Override
        public TeaserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeaserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_teaser_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TeaserHolder holder, int position) {
            final ArticleItem item = teasers.get(position);
            holder.title.setText(item.getTitle());
            setFont(holder.title, black);
            holder.summary.setText(item.getSentences());
            setFont(holder.summary, regular);
            try {
                // A missing image shows the default tile directly instead of starting a Glide
                // load.
                if (item.getImg() != null && !item.getImg().isEmpty()) {
                    Glide.with(activity).load(item.getImg())
                            .placeholder(ResourcesCompat.getDrawable(resources, R.drawable.tile_default, null))
                            .centerCrop().into(holder.image);
                } else {
                    holder.image.setImageResource(R.drawable.tile_default);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty or missing URL makes the tap do nothing; a device without a
                        // browser throws, and that is caught below.
                        if (item.getUrl() != null && !item.getUrl().isEmpty())
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
