/*
 * Holds the card, thumbnail, title and channel views of one favourite item, so ArticleAdapter can
 * fill them on each bind without looking them up again.
 */
package favorites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import couples.relationship.coach.advice.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    CardView cardView;
    ImageView imageView;
    TextView nameText;
    TextView authorText;

    /**
     * Each ID must exist in the inflated layout, or its field stays null.
     */
    public ArticleViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.favoriteCardView);
        imageView = itemView.findViewById(R.id.favoriteImageView);
        nameText = itemView.findViewById(R.id.favoriteName);
        authorText =  itemView.findViewById(R.id.authorName);

    }
}
