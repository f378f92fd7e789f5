/*
 * Uses BaseDietAdapter for everything except the card layout, and passes all constructor arguments
 * to it unchanged. How those arguments are used is decided entirely by the base class.
 */
package pd;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.util.ArrayList;

import config.AppConfig;
import couples.relationship.coach.advice.R;

/** The plan list in its tablet layout: two cards per row under the full-width course selector. */
public class GridDietAdapter extends BaseDietAdapter {

    public GridDietAdapter(Activity context, Activity activity, ArrayList<DietItem> items, InterstitialAd interstitialAd,
                           AppConfig helper, ArrayList<String> courseNames, ArrayList<String> coursePackages,
                           DietListFragment fragment, ArrayList<String> sectionTags, ArrayList<Integer> sectionPositions) {
        super(context, activity, items, interstitialAd, helper, courseNames, coursePackages, fragment, sectionTags, sectionPositions);
    }

    /**
     * This layout resource is the only thing that differs from LinearDietAdapter.
     */
    @Override
    int cardLayout() {
        return R.layout.item_diet_grid;
    }
}
