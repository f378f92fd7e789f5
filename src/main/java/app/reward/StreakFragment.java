/*
 * Shows a two-column grid of fifteen streak rewards. A reward unlocks once the "VideoStreakCount"
 * value saved in the app's private shared preferences reaches that reward's day threshold.
 * onViewCreated opens the preferences and sets up the grid, then calls buildStreakItems. That
 * method turns the parallel threshold and title lists into StreakItem rows, each with a locked or
 * unlocked image and a matching description, and hands them to RewardAdapter.
 */
package app.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import couples.relationship.coach.advice.R;
import kotlin.collections.CollectionsKt;

public final class StreakFragment extends Fragment {

    /**
     * Gets an adapter only while the fragment is attached to an activity.
     */
    private RecyclerView recyclerView;

    /**
     * Null until onViewCreated assigns it.
     */
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streak, container, false);
    }

    /**
     * Index i pairs numbers.get(i) with titleList.get(i), so both lists must keep the same length
     * and order; count = i + 1 names the icon file and the string resources. Example: i = 4 gives
     * threshold 7 and count 5. A saved streak of 8 unlocks it, showing "5.png" and share_Desc_5
     * filled with 7, while a streak of 6 shows "lock-old.png" with achieve_Desc_5.
     */
    public final List<StreakItem> buildStreakItems() {
        List<StreakItem> rewardItemList = new ArrayList<>();
        List<Integer> numbers = CollectionsKt.listOf(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
        List<String> titleList = CollectionsKt.listOf(
                "Radiant Beginnings",
                "Joyful Success Duet",
                "Triumphant Harmony",
                "Ascending Bliss",
                "Lucky Streak Symphony",
                "Perfect Ten Euphoria",
                "Marvelous Month Milestone",
                "Fortune Flourish Fiesta",
                "Endurance Odyssey of Joy",
                "Quarter Quest Jubilation",
                "Century of Cheerful Dedication",
                "Half-Year Heroic Highs",
                "Tenacious Trail of Happiness",
                "Triple Century Jubilance",
                "Yearlong Victory Voyage"
        );

        int size = numbers.size();
        int i = 0;
        while (i < size) {
            int number = numbers.get(i);
            String title = titleList.get(i);
            int count = (i + 1);
            // The real icon path is kept for every item, even a locked one, separately from
            // imageName.
            String iconPhotoPath = count + ".png"; // 1.png ... 15.png

            Log.d("VideoStreak", "VideoStreakCount: " + (prefs != null ? Integer.valueOf(prefs.getInt("VideoStreakCount", 0)) : null) + ", number = " + numbers.get(i));
            // A missing key reads as 0, which leaves every reward locked because the lowest
            // threshold is 1.
            Integer highestStreakCount = prefs != null ? Integer.valueOf(prefs.getInt("VideoStreakCount", 0)) : null;

            String imageName;
            boolean unlock;
            // Thresholds are inclusive: a streak equal to the number unlocks the reward.
            if (highestStreakCount.intValue() >= numbers.get(i).intValue()) {
                imageName = count + ".png";
                unlock = true;
            } else {
                imageName = "lock-old.png";
                unlock = false;
            }

            // Locked rewards describe the goal, unlocked ones use the share text
            int descriptionResId = getResources().getIdentifier("achieve_Desc_" + count, "string", getContext() != null ? getContext().getPackageName() : null);
            if (unlock) {
                descriptionResId = (getResources().getIdentifier("share_Desc_" + count, "string", getContext() != null ? getContext().getPackageName() : null));
            }
            // Resources are resolved by name at runtime, so strings achieve_Desc_1 to
            // achieve_Desc_15 and share_Desc_1 to share_Desc_15 must exist; the threshold fills
            // the first format argument.
            String description = getResources().getString(descriptionResId, number);

            rewardItemList.add(new StreakItem(number, title, description, unlock, imageName, iconPhotoPath));

            i++;
        }
        return rewardItemList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before buildStreakItems runs, because that method reads
        // VideoStreakCount from it.
        prefs = requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.rewardsRecyclerView);
        // With two columns, the fifteen items take eight rows, and the last row has one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        List<StreakItem> rewardItems = buildStreakItems();
        FragmentActivity activity = getActivity();
        // Without an attached activity no adapter is set, and the grid stays empty.
        recyclerView.setAdapter(activity != null ? new RewardAdapter(rewardItems, requireContext(), activity) : null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
