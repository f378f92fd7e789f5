/*
 * Binds a list of StreakItem rewards to cards in a RecyclerView. Each card shows title() as text
 * and an image that Glide loads from the shareCard assets folder. onBindViewHolder fills a card,
 * sets even or odd side margins and attaches a click listener that calls onRewardClick. An
 * unlocked reward starts StreakRewardActivity with the share-page extras, while a locked one opens
 * a StreakSampleDialog built from the reward's own fields.
 */
package app.reward

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixnonor.crafts.fragment.streak.StreakRewardActivity

import couples.relationship.coach.advice.R

/**
 * context supplies resources and the Glide request, while activity is the one used to start
 * StreakRewardActivity.
 */
class RewardAdapter(private val rewardsList: List<StreakItem>, private val context: Context, private val activity: Activity) :
    RecyclerView.Adapter<RewardAdapter.RewardViewHolder>() {

    class RewardViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val rewardImageView: ImageView = itemView.findViewById(R.id.rewardImageView)
        val titleView: TextView = itemView.findViewById(R.id.titleTextView)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.itemLayout)
        private val colorBackground: android.view.View = itemView.findViewById(R.id.colorBackGround)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.reward_card_item, parent, false)
        return RewardViewHolder(v)
    }

    override fun getItemCount() = rewardsList.size

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        // Margin parity uses bindingAdapterPosition, while the reward lookup and the click use the
        // position argument.
        val pos = holder.bindingAdapterPosition
        val reward = rewardsList[position]

        holder.titleView.text = reward.title()

        // Glide shows tile_default until the asset image arrives, and starting a new load into the
        // same ImageView replaces whatever a recycled holder was showing.
        com.bumptech.glide.Glide.with(context)
            .load("file:///android_asset/shareCard/assets/" + reward.imageName())
            .placeholder(ResourcesCompat.getDrawable(context.resources, R.drawable.tile_default, null)).into(holder.rewardImageView)

        // Item click listener
        holder.itemLayout.setOnClickListener {
          // position is captured at bind time, so the click acts on the item that was bound to
          // this holder.
          onRewardClick(position, reward, it)
        }

        // Alternate margins per item
        val (start, end) = if (pos % 2 == 0) {
            context.resources.getDimensionPixelSize(R.dimen.start_margin_even) to
                    context.resources.getDimensionPixelSize(R.dimen.end_margin_even)
        } else {
            context.resources.getDimensionPixelSize(R.dimen.start_margin_odd) to
                    context.resources.getDimensionPixelSize(R.dimen.end_margin_odd)
        }

        (holder.itemLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = start
            marginEnd = end
            // Every item gets this same top margin, whatever its row.
            topMargin = context.resources.getDimensionPixelSize(R.dimen.top_margin_first_row)
        }.also { holder.itemLayout.layoutParams = it }
    }

    /**
     * For an unlocked item, count is sent as "writerPageCount", which StreakRewardActivity reads
     * as its day threshold.
     */
    private fun onRewardClick(
        position: Int,
        reward: StreakItem,
        view: android.view.View
    ) {
        if (rewardsList[position].isUnlocked()) {
            //open share card page
            val intent = Intent(activity,StreakRewardActivity::class.java)
            intent.putExtra("writerPageName", "openSharePage")
            intent.putExtra("writerPageCount", reward.count())
            activity.startActivity(intent)
        } else {
            // The dialog receives the title, count, description and icon of the locked reward.
            val customDialog = StreakSampleDialog(
                context,
                reward.title(),
                reward.count(),
                reward.description(),
                reward.icon()
            )
            customDialog.create()
            customDialog.show()
        }
    }
}
