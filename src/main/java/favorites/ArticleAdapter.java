/*
 * Binds a list of Article2 items into a RecyclerView of cards that show each item's title, channel
 * and thumbnail, and opens SecondMainActivity when a card is tapped. The constructor stores the
 * caller's list by reference, so getItemCount and each bind read whatever that list holds at that
 * moment. Callers still have to notify the adapter after they change the list. onCreateViewHolder
 * inflates the card into an ArticleViewHolder. onBindViewHolder fills the card and attaches a
 * click listener that sends the item's code, title and channel as Intent extras.
 */
package favorites;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article2;

import couples.relationship.coach.advice.R;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {

    Context context;
    /**
     * Shared with the caller; every bind and every click reads its item from this list by
     * position.
     */
    ArrayList<Article2> articles;

    int mode = 0;
    String query = "";
    String filter = "";
    int page = 0;

    /**
     * articleList must be non-null, because its size is read straight away for the debug log.
     */
    public ArticleAdapter(Context context, ArrayList<Article2> articleList) {
        this.context = context;
        articles = articleList;

        Log.d("thearticleadapter", "from constructor " + articles.size());

    }

    @Override
    public int getItemCount() {

        return articles.size();

    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // A failure while setting the text is only logged, and binding goes on to the image and
        // click steps, so one bad field does not leave the card without a picture or tap action.
        try {
            holder.nameText.setText(articles.get(position).getTitle());
            holder.authorText.setText(articles.get(position).getChannel());

        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
                return;
            }
        }
        try {
            // Image loading has its own try, so a failure here, such as a null image URL, still
            // lets the click listener below be attached.
            try {
                // Prefer the 720p variant when the URL points to the default-quality thumbnail
                if (articles.get(position).getImageUrl().contains("hqdefault")) {
                    // For example, a URL ending in /hqdefault.jpg is requested as /hq720.jpg. If
                    // that request fails, the error request loads the original URL, and the
                    // placeholder tile shows until either one arrives.
                    Glide.with(context).load(articles.get(position).getImageUrl()
                                    .replace("hqdefault", "hq720"))
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(),
                                    R.drawable.tile_default_diet, null))
                            .error(Glide.with(context).load(articles.get(position).getImageUrl()))
                            .into(holder.imageView);
                } else {
                    // Other URLs load as they are, with the same placeholder and no fallback
                    // request.
                    Glide.with(context).load(articles.get(position).getImageUrl())
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(),
                                    R.drawable.tile_default_diet, null))
                            .into(holder.imageView);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Each bind sets a new listener, which replaces the one left from the card's previous
            // item; the listener reads its item by the position passed to this bind call.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        // Shorts codes carry their category after the "_shortsVideo_" marker
                        if (articles.get(position).getCode().contains("_shortsVideo")) {
                            String code = "";
                            String category = "";
                            // For example, "abc_shortsVideo_funny" splits into code "abc" and
                            // category "funny". "abc_shortsVideo_" splits into just ["abc"]
                            // because split drops trailing empty strings, so the category stays
                            // empty.
                            String[] parts = articles.get(position).getCode().split("_shortsVideo_");
                            if (parts.length > 0) {
                                code = parts[0];
                            }
                            if (parts.length > 1) {
                                category = parts[1];
                            }
                            // A shorts code without a category uses the same player flag as an
                            // ordinary code; with a category, the shorts-favourites flag and the
                            // category are sent instead.
                            if (category.isEmpty()) {
                                intent.putExtra("playerfragment", true);
                            } else {
                                intent.putExtra("playerShortsFavfragment", true);
                                intent.putExtra("category", category);
                            }
                            intent.putExtra("code", code);
                        } else {
                            intent.putExtra("playerfragment", true);
                            intent.putExtra("code", articles.get(position).getCode());
                        }
                        // Title and channel are sent for both kinds of code.
                        intent.putExtra("title", articles.get(position).getTitle());
                        intent.putExtra("channel", articles.get(position).getChannel());
                        context.startActivity(intent);
                    }catch (Exception e){
                        try {
                            e.printStackTrace();
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.favorite_content_new, parent, false);
        Log.d("thearticleadapter", "from viewholder");
        return new ArticleViewHolder(view);
    }
}
