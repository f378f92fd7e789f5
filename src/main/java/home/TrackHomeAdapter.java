/*
 * Each bind resets the recycled row, fills its heading, card or tile list from the data its row
 * name selects, and then collapses the row to zero size if nothing became visible, so an unknown
 * name or an unreadable cache just disappears. The layout lists are held by reference and edited
 * in place by addRow, so their owner sees the rows inserted here. Every card and tile action runs
 * inside a try/catch, so a failing navigation is logged instead of crashing. The interstitial is
 * shared with the fragment: startAfterAd consumes the loaded ad and asks the fragment to load the
 * next one.
 */
package home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.CourseSelectActivity;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.Article2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import couples.relationship.coach.advice.R;

/**
 * The home tab's list. Row k is named by layoutNames[k] (layoutIndices[k] picks the super category of an
 * "otherCategories" row); every row uses the one row layout: a heading, a card, and a horizontal list of
 * tiles, each shown when the row has something for it. The data comes from the prefs NewTrackHomeFragment
 * keeps (festival keys, dietListJson, currentPlanName, jsonval, recentVideo, randomCategory), the
 * favourites store, and the stories and shorts categories handed over by setStories/setShortsCategories.
 * Taps open the screens the rows name; a video list or player may be preceded by the loaded interstitial
 * for free users who get ads.
 */
public class TrackHomeAdapter extends RecyclerView.Adapter<TrackHomeAdapter.RowHolder> {
    /**
     * context serves strings, prefs and Glide, while activity starts screens and is checked for
     * MainActivity.
     */
    private final Activity context;
    private final Activity activity;
    private final AppConfig helper;
    private ArrayList<String> layoutNames;
    private ArrayList<Integer> layoutIndices;
    private final ArrayList<SuperCategory> superCategories;
    /**
     * width drives the tile sizes in pixels; height only sets the header image's minimum, at a
     * fifth of it.
     */
    private final int width;
    private final int height;
    /**
     * Consumed at most once: startAfterAd clears it before showing, and setInterstitialAd supplies
     * the next one.
     */
    private InterstitialAd interstitialAd;
    private final NewTrackHomeFragment fragment;
    private final boolean isPhone;
    /**
     * Read on every bind, so saved changes show up at the next notify without rebuilding the
     * adapter.
     */
    private final SharedPreferences prefs;
    /**
     * Both start empty, so their rows bind no tiles and stay hidden until the setters run.
     */
    private ArrayList<Story> stories = new ArrayList<>();
    private ArrayList<ShortsCategory> shortsCategories = new ArrayList<>();

    public TrackHomeAdapter(Activity context, Activity activity, AppConfig helper, ArrayList<String> layoutNames,
                            ArrayList<Integer> layoutIndices, ArrayList<SuperCategory> superCategories, int width,
                            int height, InterstitialAd interstitialAd, NewTrackHomeFragment fragment, boolean isPhone) {
        this.context = context;
        this.activity = activity;
        this.helper = helper;
        this.layoutNames = layoutNames;
        this.layoutIndices = layoutIndices;
        this.superCategories = superCategories;
        this.width = width;
        this.height = height;
        this.interstitialAd = interstitialAd;
        this.fragment = fragment;
        this.isPhone = isPhone;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /** Shows the stories, adding their row (after the shorts, or after the header) when it is not listed yet. */
    public void setStories(ArrayList<Story> stories, ArrayList<String> layoutNames, ArrayList<Integer> layoutIndices) {
        // The incoming lists replace the held ones only when both are non-null; otherwise the
        // insert edits the current lists.
        this.stories = stories;
        useRows(layoutNames, layoutIndices);
        // Example: [homePremiumLayout, shortsCategories, featureHead] gets LearnStories at index
        // 2; without shortsCategories it goes in at index 1.
        addRow("LearnStories", layoutNames.contains("shortsCategories") ? "shortsCategories" : "homePremiumLayout");
    }

    /** Shows the shorts categories, adding their row right after the header when it is not listed yet. */
    public void setShortsCategories(ArrayList<ShortsCategory> categories, ArrayList<String> layoutNames,
                                    ArrayList<Integer> layoutIndices) {
        this.shortsCategories = categories;
        useRows(layoutNames, layoutIndices);
        // If the stories row was added first, this row lands in front of it, so shorts always come
        // before stories.
        addRow("shortsCategories", "homePremiumLayout");
    }

    private void useRows(ArrayList<String> names, ArrayList<Integer> indices) {
        if (names != null && indices != null) {
            layoutNames = names;
            layoutIndices = indices;
        }
    }

    private void addRow(String name, String after) {
        if (!layoutNames.contains(name)) {
            // An absent anchor makes indexOf return -1, so the row is inserted at the top.
            int position = Math.min(layoutNames.indexOf(after) + 1, layoutNames.size());
            layoutNames.add(position, name);
            // 0 is a placeholder index; only otherCategories rows read theirs, and inserting into
            // both lists keeps them aligned position by position.
            layoutIndices.add(position, 0);
        }
        // Refreshes everything even when the row already existed, so new stories or shorts data
        // shows either way.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null names mean an empty list, not a crash.
        return layoutNames == null ? 0 : layoutNames.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout and one view type, so any holder can show any row, and reset()
        // must undo whatever an earlier bind set.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_home_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder row, int position) {
        // Clears visibility, listeners, background, animation and image height left over from the
        // row this holder showed before.
        row.reset();
        try {
            // A name that matches no case leaves the row empty, and hideIfEmpty then collapses it.
            switch (layoutNames.get(position)) {
                case "homePremiumLayout":
                    bindPremium(row);
                    break;
                case "shortsCategories": {
                    List<Tile> tiles = new ArrayList<>();
                    for (ShortsCategory c : shortsCategories) {
                        // The name serves as both the code and the title; sliding is true only for
                        // shorts and stories.
                        tiles.add(new Tile(c.getName(), c.getDifficulty(), c.getImgUrl(), null,
                                () -> openVideoList(c.getName(), c.getName(), true)));
                    }
                    row.list(context.getString(R.string.home_shorts), tiles);
                    break;
                }
                case "LearnStories": {
                    List<Tile> tiles = new ArrayList<>();
                    for (Story s : stories) {
                        tiles.add(new Tile(s.getName(), null, s.getIconUrl(), s.getBorderColor(),
                                () -> openVideoList(s.getId().isEmpty() ? s.getName() : s.getId(), s.getName(), true)));
                    }
                    row.list(context.getString(R.string.home_stories), tiles);
                    break;
                }
                case "otherCategories": {
                    // An index beyond the super categories leaves the row empty instead of
                    // throwing.
                    int index = layoutIndices.get(position);
                    if (superCategories == null || index >= superCategories.size()) break;
                    SuperCategory category = superCategories.get(index);
                    List<Tile> tiles = new ArrayList<>();
                    for (SubSection s : category.getSubSections()) {
                        String code = s.getPackageName().isEmpty() ? s.getName() : s.getPackageName();
                        tiles.add(new Tile(s.getName(), s.getShortDescription(), s.getImage(), null,
                                () -> openVideoList(code, s.getName(), false)));
                    }
                    row.list(category.getName(), tiles);
                    break;
                }
                case "recommendedLayout": {
                    String category = prefs.getString("randomCategory", "");
                    // Without a randomCategory pref the featured label serves as both the code and
                    // the title.
                    String name = category.isEmpty() ? context.getString(R.string.featured) : category;
                    row.heading(context.getString(R.string.home_recommended));
                    row.card(name, context.getString(R.string.home_watch_now), null, () -> openVideoList(name, name, false));
                    break;
                }
                case "coursesLayout": {
                    // An empty or malformed dietListJson, or one without home.plans, throws here
                    // and the catch below leaves the row empty; every plan tile opens the same
                    // courses screen rather than that plan.
                    JSONArray plans = new JSONObject(prefs.getString("dietListJson", "")).getJSONObject("home").getJSONArray("plans");
                    List<Tile> tiles = new ArrayList<>();
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject plan = plans.getJSONObject(i);
                        tiles.add(new Tile(plan.optString("name"), plan.optString("description"),
                                plan.optString("coverImage"), null, this::openCourses));
                    }
                    row.list(context.getString(R.string.home_courses), tiles);
                    break;
                }
                case "currentCourseLayout":
                    // Shown even when currentPlanName is empty, because card() always makes the
                    // card visible.
                    row.card(prefs.getString("currentPlanName", ""), context.getString(R.string.home_continue_course),
                            null, this::openCourses);
                    break;
                case "featureHead":
                    row.heading(context.getString(R.string.featured));
                    break;
                case "articlesLayout": {
                    // Each article's image is the first entry of an "img" array, or "img" itself
                    // when it is a plain string; "Title" falls back to "title".
                    JSONArray articles = new JSONArray(prefs.getString("jsonval", "[]"));
                    List<Tile> tiles = new ArrayList<>();
                    for (int i = 0; i < articles.length(); i++) {
                        JSONObject a = articles.getJSONObject(i);
                        JSONArray images = a.optJSONArray("img");
                        String id = a.optString("id");
                        // The null fallback leaves the subtitle null for articles without
                        // "Author", which hides it.
                        tiles.add(new Tile(a.optString("Title", a.optString("title")), a.optString("Author", null),
                                images != null && images.length() > 0 ? images.optString(0) : a.optString("img"), null,
                                () -> openArticle(id)));
                    }
                    // No heading is passed, so these tiles show with no title above them.
                    row.list(null, tiles);
                    break;
                }
                case "recentVideoLayout": {
                    // An empty recentVideo pref fails to parse, so the row stays hidden until a
                    // video has been saved.
                    JSONObject video = new JSONObject(prefs.getString("recentVideo", ""));
                    Article2 a = new Article2();
                    // Each field accepts either of two key spellings, and the first one wins when
                    // both are present.
                    a.setCode(video.optString("code", video.optString("id")));
                    a.setTitle(video.optString("title"));
                    a.setChannelName(video.optString("channel", video.optString("channelname")));
                    a.setCategory(video.optString("category"));
                    String thumb = video.optString("thumbnail", video.optString("high thumbnail"));
                    row.heading(context.getString(R.string.home_recent_video));
                    row.card(a.getTitle(), a.getChannel(), thumb, () -> openPlayer(a));
                    break;
                }
                case "favVideoLayout": {
                    List<Tile> tiles = new ArrayList<>();
                    // Favourites are read from storage on every bind, so one added elsewhere
                    // appears at the next refresh; with none, the row hides.
                    for (Article2 a : helper.favoritesRepository.getFavorites()) {
                        tiles.add(new Tile(a.getTitle(), a.getChannel(), a.getThumbnail(), null, () -> openPlayer(a)));
                    }
                    row.list(context.getString(R.string.home_favourites), tiles);
                    break;
                }
                case "SettingsLayout":
                    row.card(context.getString(R.string.home_settings), context.getString(R.string.home_settings_sub),
                            null, () -> openTab(R.id.settingsFragment2));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A cache that can't be read leaves its row empty.
            e.printStackTrace();
        }
        // Runs after the try, so a row that failed partway still shows whatever was filled before
        // the failure.
        row.hideIfEmpty();
    }

    /** The header: premium users see their status, free users the way to the paywall; festival theming on top. */
    private void bindPremium(RowHolder row) {
        boolean premium = isPremium();
        boolean festival = prefs.getBoolean("showFestivalData", false);
        // Festival images apply only while showFestivalData is set, with one image for premium
        // users and another for free users; otherwise the card has no image.
        String image = !festival ? null : premium ? prefs.getString("festivalPremiumBg", "") : prefs.getString("festivalMainTop", "");
        if (premium) {
            row.card(context.getString(R.string.premium_user), context.getString(R.string.welcome_premium_message), image, null);
        } else {
            row.card(context.getString(R.string.get_gold), context.getString(R.string.home_premium_sub), image, this::openPaywall);
        }
        // Raises the image to at least a fifth of the height and never shrinks it. Example: height
        // 2000 at density 2 gives max(400, 240) = 400 px.
        row.image.getLayoutParams().height = Math.max(height / 5, row.image.getLayoutParams().height);
        if (festival) {
            // One colour fills the card body, two or more make a left-to-right gradient, and none
            // leave the background that reset() cleared.
            int[] colors = parseColors(prefs.getString("festivalGradientTop", ""));
            if (colors.length > 1) {
                row.cardBody.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
            } else if (colors.length == 1) {
                row.cardBody.setBackgroundColor(colors[0]);
            }
            String background = prefs.getString("festivalBgTop", "");
            // festivalBgTop is used only when the chosen festival image is empty.
            if ((image == null || image.isEmpty()) && !background.isEmpty()) row.load(row.image, background);
            if (prefs.getBoolean("festivalAnimation", false)) {
                // Scales to 105% around the centre and back, 900 ms each way, forever; reset()
                // clears it when the holder is reused.
                Animation pulse = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                pulse.setDuration(900);
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setRepeatCount(Animation.INFINITE);
                row.image.startAnimation(pulse);
            }
        }
        // Independent of showFestivalData, so the festival card can appear on a plain header.
        if (prefs.getBoolean("festivalCardShow", false)) {
            List<Tile> tiles = new ArrayList<>();
            Tile card = new Tile(prefs.getString("festivalCardHeadText", ""), prefs.getString("festivalCardSubText", ""),
                    prefs.getString("festivalCardIv", ""), prefs.getString("festivalCardBg", ""), this::openFestivalCard);
            // wide makes TileAdapter span the tile across the row less 32 dp; the card's colour
            // becomes the image background.
            card.wide = true;
            tiles.add(card);
            row.list(null, tiles);
        }
    }

    /** The festival card opens what its type names, with the value its CardData carries. */
    private void openFestivalCard() {
        String type = prefs.getString("festivalCardOpenType", "");
        String data = prefs.getString("festivalCardData", "");
        JSONObject object = null;
        try {
            // Only text that looks like a JSON object is parsed; anything else, and any parse
            // failure, is treated as plain text.
            if (data.trim().startsWith("{")) object = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plain text loses one leading and one trailing double quote; an object yields code, else
        // id, else url, else name. Example: {"id":"42","name":"Yoga"} gives value 42 and name
        // Yoga.
        String value = object == null ? data.replaceAll("^\"|\"$", "")
                : object.optString("code", object.optString("id", object.optString("url", object.optString("name"))));
        String name = object == null ? value : object.optString("name", value);
        switch (type) {
            case "premium":
                openPaywall();
                break;
            case "category":
                openVideoList(value, name, false);
                break;
            case "video": {
                Article2 a = new Article2();
                a.setCode(value);
                a.setTitle(object == null ? "" : object.optString("title"));
                openPlayer(a);
                break;
            }
            case "article":
                openArticle(value);
                break;
            default:
                // Unknown types go to MainActivity's deep-link handling; under any other host, or
                // with an empty value, the tap does nothing.
                if (activity instanceof MainActivity && !value.isEmpty()) {
                    ((MainActivity) activity).handleDeepLink(value, name, activity);
                }
                break;
        }
    }

    boolean isPremium() {
        // Any single flag counts as premium, and each is read live from prefs.
        return AppConfig.isPremium || prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false);
    }

    private void openPaywall() {
        Intent intent = new Intent(activity, OnBoardingMainActivity.class);
        intent.putExtra("fromCardView", "fromCardView");
        activity.startActivity(intent);
    }

    private void openVideoList(String code, String name, boolean sliding) {
        Intent intent = new Intent(activity, SecondMainActivity.class);
        intent.putExtra("videofragment", true);
        intent.putExtra("code", code);
        intent.putExtra("name", name);
        // sliding is sent as the text "true" or "false", while tag is a boolean extra.
        intent.putExtra("sliding", sliding ? "true" : "false");
        intent.putExtra("tag", false);
        startAfterAd(intent);
    }

    private void openPlayer(Article2 a) {
        Intent intent = new Intent(activity, SecondMainActivity.class);
        intent.putExtra("playerfragment", true);
        intent.putExtra("code", a.getCode());
        intent.putExtra("title", a.getTitle());
        intent.putExtra("channel", a.getChannel());
        intent.putExtra("category", a.getCategory());
        startAfterAd(intent);
    }

    private void openArticle(String id) {
        Intent intent = new Intent(activity, SecondMainActivity.class);
        intent.putExtra("articlefragment", true);
        intent.putExtra("id", id);
        // Articles open directly and never wait behind an interstitial.
        activity.startActivity(intent);
    }

    /** The courses tab of MainActivity, or the course screen when the list is hosted elsewhere. */
    private void openCourses() {
        if (activity instanceof MainActivity) {
            openTab(R.id.dietListFragment);
        } else {
            activity.startActivity(new Intent(activity, CourseSelectActivity.class));
        }
    }

    private void openTab(int id) {
        // Under a host other than MainActivity the cast throws, and that exception, like any
        // navigation failure, is only logged.
        try {
            ((MainActivity) activity).navController.navigate(id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Free users who get ads see the loaded interstitial first; the screen opens when it closes. */
    private void startAfterAd(Intent intent) {
        InterstitialAd ad = interstitialAd;
        // The screen opens at once when no ad is loaded, the user is premium, showAds is off, or
        // ad removal was bought.
        if (ad == null || isPremium() || !prefs.getBoolean("showAds", false) || prefs.getBoolean("removeAdsPurchased", false)) {
            activity.startActivity(intent);
            return;
        }
        // Cleared before showing, so a second tap while the ad is up cannot show the same ad
        // again.
        interstitialAd = null;
        // Whether the ad is dismissed or fails to show, the screen opens exactly once per tap.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                activity.startActivity(intent);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                activity.startActivity(intent);
            }
        });
        ad.show(activity);
        // The next tap gets a fresh ad.
        fragment.adLoaded = false;
        // The new load starts right after show(), while the current ad is still on screen.
        fragment.loadInterstitialAd();
    }

    private static int[] parseColors(String text) {
        List<Integer> colors = new ArrayList<>();
        // Splits on runs of commas, semicolons, bars or spaces and skips any part Color.parseColor
        // rejects. Example: "#FF0000, bad;#00FF00" yields two colours, and an empty string yields
        // none.
        for (String part : text.split("[,;| ]+")) {
            try {
                if (!part.isEmpty()) colors.add(Color.parseColor(part.trim()));
            } catch (Exception ignored) {
            }
        }
        int[] result = new int[colors.size()];
        for (int i = 0; i < result.length; i++) result[i] = colors.get(i);
        return result;
    }

    /** One tile of a row's list. */
    static class Tile {
        final String title, subtitle, image, color;
        final Runnable onClick;
        /**
         * Set after construction, and only for the festival card.
         */
        boolean wide;

        Tile(String title, String subtitle, String image, String color, Runnable onClick) {
            this.title = title;
            this.subtitle = subtitle;
            this.image = image;
            this.color = color;
            this.onClick = onClick;
        }
    }

    /**
     * Each filler makes its parts visible, and hideIfEmpty treats any part still GONE as empty.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        final TextView heading, title, subtitle;
        final View card;
        final ViewGroup cardBody;
        final ImageView image;
        final RecyclerView list;

        RowHolder(View view) {
            super(view);
            heading = view.findViewById(R.id.trackRowHeading);
            card = view.findViewById(R.id.trackRowCard);
            cardBody = view.findViewById(R.id.trackRowCardBody);
            image = view.findViewById(R.id.trackRowImage);
            title = view.findViewById(R.id.trackRowTitle);
            subtitle = view.findViewById(R.id.trackRowSubtitle);
            list = view.findViewById(R.id.trackRowList);
            // Each row's tiles scroll horizontally.
            list.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        void reset() {
            itemView.setVisibility(View.VISIBLE);
            // Restores full-width params, undoing the 0x0 params that hideIfEmpty sets on an empty
            // row.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            heading.setVisibility(View.GONE);
            card.setVisibility(View.GONE);
            card.setOnClickListener(null);
            cardBody.setBackground(null);
            image.clearAnimation();
            image.setVisibility(View.GONE);
            // 120 dp in pixels, for example 360 px at density 3; bindPremium may raise it
            // afterwards.
            image.getLayoutParams().height = (int) (120 * itemView.getResources().getDisplayMetrics().density);
            list.setVisibility(View.GONE);
            list.setAdapter(null);
        }

        void heading(String text) {
            // A null or empty heading stays hidden, so list(null, ...) shows only the tiles.
            if (text == null || text.isEmpty()) return;
            heading.setText(text);
            heading.setVisibility(View.VISIBLE);
        }

        void card(String titleText, String subtitleText, String imageUrl, Runnable onClick) {
            card.setVisibility(View.VISIBLE);
            title.setText(titleText);
            subtitle.setText(subtitleText);
            subtitle.setVisibility(subtitleText == null || subtitleText.isEmpty() ? View.GONE : View.VISIBLE);
            // Without a URL the image stays hidden as reset() left it.
            if (imageUrl != null && !imageUrl.isEmpty()) load(image, imageUrl);
            // A null action leaves the card unclickable, and exceptions thrown by the action are
            // logged.
            if (onClick != null) card.setOnClickListener(v -> {
                try {
                    onClick.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        void list(String headingText, List<Tile> tiles) {
            // An empty tile list shows nothing, not even the heading, so the row can collapse.
            if (tiles.isEmpty()) return;
            heading(headingText);
            list.setVisibility(View.VISIBLE);
            list.setAdapter(new TileAdapter(tiles));
        }

        void load(ImageView view, String url) {
            view.setVisibility(View.VISIBLE);
            try {
                // Glide shows the placeholder until the image arrives; if the request cannot even
                // be started, the placeholder is set directly.
                Glide.with(context).load(url).placeholder(R.drawable.home_tile_placeholder).into(view);
            } catch (Exception e) {
                view.setImageResource(R.drawable.home_tile_placeholder);
            }
        }

        /** A row with nothing to show takes no room. */
        void hideIfEmpty() {
            if (heading.getVisibility() == View.GONE && card.getVisibility() == View.GONE && list.getVisibility() == View.GONE) {
                itemView.setVisibility(View.GONE);
                // Zero-size params as well as GONE, so the list leaves no gap where the row was.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        }
    }

    /**
     * A new instance is built for each row bind around that row's tiles, and it reads width and
     * isPhone from the outer adapter.
     */
    class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileHolder> {
        private final List<Tile> tiles;

        TileAdapter(List<Tile> tiles) {
            this.tiles = tiles;
        }

        @Override
        public int getItemCount() {
            return tiles.size();
        }

        @NonNull
        @Override
        public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_home_tile, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TileHolder holder, int position) {
            Tile tile = tiles.get(position);
            // About two and a half tiles across a phone, more on a tablet; a wide tile spans the row.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Example: width 1080 on a phone gives 415 px tiles, and a wide tile at density 3 gets
            // 1080 - 96 = 984 px.
            params.width = tile.wide ? width - (int) (32 * holder.itemView.getResources().getDisplayMetrics().density)
                    : (int) (width / (isPhone ? 2.6 : 5.0));
            holder.itemView.setLayoutParams(params);
            holder.title.setText(tile.title);
            holder.subtitle.setText(tile.subtitle);
            holder.subtitle.setVisibility(tile.subtitle == null || tile.subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            // Cleared first because tile holders are reused between tiles with and without a
            // colour.
            holder.image.setBackground(null);
            holder.image.setPadding(0, 0, 0, 0);
            // Only the first parsed colour is used, and the 3 dp padding lets it show as a frame
            // around the image.
            int[] color = parseColors(tile.color == null ? "" : tile.color);
            if (color.length > 0) {
                // A story's border colour, or the festival card's background.
                holder.image.setBackgroundColor(color[0]);
                int pad = (int) (3 * holder.itemView.getResources().getDisplayMetrics().density);
                holder.image.setPadding(pad, pad, pad, pad);
            }
            if (tile.image == null || tile.image.isEmpty()) {
                holder.image.setImageResource(R.drawable.home_tile_placeholder);
            } else {
                try {
                    Glide.with(context).load(tile.image).placeholder(R.drawable.home_tile_placeholder).into(holder.image);
                } catch (Exception e) {
                    holder.image.setImageResource(R.drawable.home_tile_placeholder);
                }
            }
            // The listener is replaced on every bind, so a reused holder runs the current tile's
            // action.
            holder.itemView.setOnClickListener(v -> {
                try {
                    tile.onClick.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        class TileHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title, subtitle;

            TileHolder(View view) {
                super(view);
                image = view.findViewById(R.id.tileImage);
                title = view.findViewById(R.id.tileTitle);
                subtitle = view.findViewById(R.id.tileSubtitle);
            }
        }
    }
}
