/*
 * Shows one diet plan from the DietItem that the host activity's intent carries, and reads the
 * plan's chapters and lessons from that item's JSON through DietItem's accessors. All the work
 * happens in onViewCreated, once the inflated layout exists. Empty optional texts are hidden,
 * goals and chapter and lesson rows are built as plain TextViews by line(), and each section title
 * is hidden when its container holds nothing. Without an item, only a "no plan" text shows and the
 * finish button is removed.
 */
package pd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import couples.relationship.coach.advice.R;

/**
 * The plan screen (hosted by DietExploreActivity): the plan a card was tapped on, from the host's
 * extra "dietItem": cover, name, time, description, quote, goals and its chapters with their
 * lessons. "Finish" opens the completion screen (LessonFinishActivity), which reads the plan
 * name and counts the card stored.
 */
public class DietExploreFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DietExploreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diet_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DietItem item = null;
        try {
            // If the extra is missing or is not a DietItem, item stays null: a failed cast is
            // caught here and handled by the branch below.
            item = (DietItem) getActivity().getIntent().getSerializableExtra("dietItem");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView name = view.findViewById(R.id.dietExploreName);
        Button finish = view.findViewById(R.id.dietExploreFinish);
        if (item == null) {
            // Nothing to show: opened without a plan.
            name.setText(R.string.diet_no_plan);
            finish.setVisibility(View.GONE);
            return;
        }
        name.setText(item.getName());
        setOptional((TextView) view.findViewById(R.id.dietExploreTime), item.getTimeTaken());
        setOptional((TextView) view.findViewById(R.id.dietExploreDescription), item.getDescription());
        setOptional((TextView) view.findViewById(R.id.dietExploreQuote), item.getQuote());

        ImageView cover = view.findViewById(R.id.dietExploreCover);
        // A null or empty cover address shows the default tile directly, and Glide shows the same
        // tile while a real cover loads.
        if (item.getCoverImage() != null && !item.getCoverImage().equals("")) {
            Glide.with(this).load(item.getCoverImage()).placeholder(R.drawable.tile_default_diet).into(cover);
        } else {
            cover.setImageResource(R.drawable.tile_default_diet);
        }

        LinearLayout goals = view.findViewById(R.id.dietExploreGoals);
        for (String goal : item.getGoals()) {
            goals.addView(line("• " + goal, 15, false));
        }
        // getGoals is never null, because DietItem swaps a null list for an empty one, so isEmpty
        // alone decides whether the title is visible.
        view.findViewById(R.id.dietExploreGoalsTitle).setVisibility(item.getGoals().isEmpty() ? View.GONE : View.VISIBLE);

        LinearLayout chapters = view.findViewById(R.id.dietExploreChapters);
        JSONArray chapterArr = item.getChapters();
        for (int i = 0; i < chapterArr.length(); i++) {
            JSONObject chapter = chapterArr.optJSONObject(i);
            // An entry that is not an object is skipped along with any lessons it would hold.
            if (chapter == null) continue;
            chapters.addView(line(title(chapter), 16, true));
            addLessons(chapters, chapter.optJSONArray("lessons"));
        }
        // The plan's own lessons come after every chapter, and their numbering starts again at 1.
        addLessons(chapters, item.getLessons());
        // The child count includes chapter headers and lesson rows, so the title hides only when
        // there are neither.
        view.findViewById(R.id.dietExploreChaptersTitle).setVisibility(chapters.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.dietExploreCounts)).setText(
                getString(R.string.diet_plan_counts, item.getChaptersCount(), item.getLessonsCount()));

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(getActivity(), LessonFinishActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Numbers the lessons from 1 within each array. An object entry shows its title(); any other
     * entry shows optString's text form, so the string "Warm-up" at index 0 becomes "   1.
     * Warm-up". A null array adds nothing.
     */
    private void addLessons(LinearLayout parent, JSONArray lessons) {
        if (lessons == null) return;
        for (int j = 0; j < lessons.length(); j++) {
            JSONObject lesson = lessons.optJSONObject(j);
            String text = lesson != null ? title(lesson) : lessons.optString(j);
            parent.addView(line("   " + (j + 1) + ". " + text, 14, false));
        }
    }

    private static String title(JSONObject o) {
        // "name" wins, then "title", then an empty string.
        return o.optString("name", o.optString("title", ""));
    }

    /**
     * The size is in scaled pixels, the default unit of setTextSize. The 4 dp padding is converted
     * to pixels: at density 2.0 that is 8 px above and below.
     */
    private TextView line(String text, int sp, boolean bold) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(0xFF212121);
        if (bold) tv.setTypeface(null, android.graphics.Typeface.BOLD);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /**
     * Hides the view on null or empty text. Otherwise it only sets the text and never makes the
     * view visible again.
     */
    private static void setOptional(TextView view, String text) {
        if (text == null || text.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
