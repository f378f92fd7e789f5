/*
 * Shows exercises in a RecyclerView, one row each with a picture, the name and the length.
 * onCreateViewHolder inflates a row, and Holder looks up its three views once. onBindViewHolder
 * then fills them for each position from the list, which is kept by reference and not copied.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import couples.relationship.coach.advice.R;
import model.Exercise;

/** The exercises of a pack (PackListActivity): picture, name and length as m:ss. */
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.Holder> {
    private final Context context;
    private final List<Exercise> exercises;

    public ExerciseAdapter(Context context, List<Exercise> exercises) {
        this.context = context;
        this.exercises = exercises;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows and nothing fails.
        return exercises != null ? exercises.size() : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        try {
            Exercise exercise = exercises.get(position);
            holder.name.setText(exercise.getName());
            int seconds = exercise.getDuration();
            // The duration is in seconds, shown as minutes and two-digit seconds: 125 gives 2 and
            // 5, shown as "2:05". Locale.US keeps the digits ASCII.
            holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            // A null or empty image sets the default tile directly. Setting it also replaces a
            // picture left in a recycled row. Otherwise Glide shows the tile until the real image
            // arrives.
            if (exercise.getImage() != null && !exercise.getImage().equals("")) {
                Glide.with(context).load(exercise.getImage()).placeholder(R.drawable.tile_default).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.tile_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView duration;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.exerciseImage);
            name = itemView.findViewById(R.id.exerciseName);
            duration = itemView.findViewById(R.id.exerciseDuration);
        }
    }
}
