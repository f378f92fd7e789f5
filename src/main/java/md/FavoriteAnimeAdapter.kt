/*
 * Shows favorite anime images, given as file paths, in a RecyclerView of cards, and reopens
 * AnimeGeneratorActivity for the tapped one. onBindViewHolder decodes the file on each bind and
 * sets the click listener. For lists of two or more, it also alternates side margins, which dpToPx
 * converts from dp. The click sends fromFavorites and the file's absolute path as extras.
 */
package md

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity

import couples.relationship.coach.advice.R

import java.io.File

class FavoriteAnimeAdapter(
    private val images: List<String>,
    private val activity: AnimeFavoriteActivity,
) : RecyclerView.Adapter<FavoriteAnimeAdapter.FavoriteViewHolder>() {

    class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val animeImage: ImageView = itemView.findViewById(R.id.animeImageView)
        val favoriteCard: CardView = itemView.findViewById(R.id.favoriteCardView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_anime_favorite, parent, false)
        return FavoriteViewHolder(view)
    }

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        val imageFile = File(images[position])
        // A missing file shows no picture, but the click still passes its path.
        if (imageFile.exists()) {
            // The whole file is decoded on every bind, with no scaling or caching. If decoding
            // fails the bitmap is null and the view is left empty.
            val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            holder.animeImage.setImageBitmap(bitmap)
        } else {
            // Clearing matters because holders are reused and would otherwise keep the previous
            // item's picture.
            holder.animeImage.setImageDrawable(null)
        }

        holder.favoriteCard.setOnClickListener {
            onFavoriteClick(imageFile, it)
        }

        // Alternate side margins when more than one image is shown
        if (images.size > 1) {
            val layoutParams = holder.favoriteCard.layoutParams as ViewGroup.MarginLayoutParams
            // setMargins takes left, top, right, bottom. Even positions get 16dp left and 8dp
            // right, and odd positions get the reverse.
            if (position % 2 == 0) {
                layoutParams.setMargins(
                    dpToPx(16),
                    dpToPx(8),
                    dpToPx(8),
                    dpToPx(8),
                )
            } else {
                layoutParams.setMargins(
                    dpToPx(8),
                    dpToPx(8),
                    dpToPx(16),
                    dpToPx(8),
                )
            }
            holder.favoriteCard.layoutParams = layoutParams
        }
    }

    private fun onFavoriteClick(imageFile: File, view: View) {
        val intent = Intent(activity, AnimeGeneratorActivity::class.java)
        intent.putExtra("fromFavorites", true)
        intent.putExtra("favFilePath", imageFile.absolutePath)
        activity.startActivity(intent)
    }

    private fun dpToPx(dp: Int): Int {
        val scale = activity.resources.displayMetrics.density
        // The result is truncated: at density 1.33, 8dp gives 10.64 and becomes 10px, and at
        // density 2.0, 16dp gives 32px.
        return (dp * scale).toInt()
    }
}
