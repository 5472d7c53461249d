/*
 * Shows the cross-allergens for one allergen, whose id comes in the fragment arguments under
 * "allergenId". The matching CrossAllergenDB rows are read through ActiveAndroid, with duplicate
 * names collapsed and the rest sorted by name. An empty result is replaced by a single "no data"
 * entry. Each entry becomes a bold, padded TextView followed by a one-pixel grey divider, added in
 * order to a LinearLayout in the inflated layout. The toolbar title is set and the mood menu
 * action hidden while this screen is shown.
 */
package pl.jalnenor.claritine.claritineallergy.crossallergens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.CrossAllergenDB;
import pl.jalnenor.claritine.claritineallergy.tools.DisplayUtils;

public class CrossAllergensFragment extends Fragment {

    /**
     * Stays 0 if the arguments carry no "allergenId".
     */
    private int allergenId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.list_cross_allergens_html, container, false);

        Tracker.getInstance().trackScreen(getString(R.string.cross_allergens_title), getString(R.string.cross_allergens_title), getString(R.string.cross_allergens_title), null, null);

        // getArguments() must not be null here; SimpleChooseAllergenFragment supplies the
        // "allergenId" key before showing this fragment.
        allergenId = getArguments().getInt("allergenId", 0);

        setHasOptionsMenu(true);
        ButterKnife.bind(this, rootView);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.cross_allergens_title);

        LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);

        List<CrossAllergenDB> crossAllergensDb = queryCrossAllergens(allergenId);

        // The placeholder with id -1 exists only in this list for display; nothing here saves it.
        if (crossAllergensDb != null && crossAllergensDb.size() == 0) {
            crossAllergensDb.add(0, new CrossAllergenDB(-1, getString(R.string.no_data)));
        }

        populateList(rootLayout, crossAllergensDb);

        return rootView;
    }

    private void populateList(LinearLayout crossAllergenRootLayout, List<CrossAllergenDB> crossAllergensDb) {
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The height of 1 is in raw pixels, giving a hairline divider whatever the screen density.
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The bold font is loaded from the app assets once per call and shared by every entry's
        // TextView.
        Typeface typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "Open_Sans/OpenSans-Bold.ttf");

        int padding16dp = DisplayUtils.dpToPx(16, getActivity());

        for (CrossAllergenDB crossAllergenDb : crossAllergensDb) {
            TextView tv = new TextView(getActivity());
            tv.setPadding(padding16dp, padding16dp, padding16dp, padding16dp);
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setTextSize(14f);
            tv.setTypeface(typefaceBold);
            tv.setText(crossAllergenDb.getName());
            tv.setLayoutParams(textParams);
            tv.setGravity(Gravity.LEFT);

            crossAllergenRootLayout.addView(tv);

            // A divider follows every entry, the last one included.
            View divider = new View(getActivity());
            divider.setLayoutParams(divParams);
            divider.setBackgroundColor(getResources().getColor(R.color.grey_day));

            crossAllergenRootLayout.addView(divider);
        }
    }

    private List<CrossAllergenDB> queryCrossAllergens(int allergenId) {
        // With a single bound value, "IN (?)" matches just that id, and grouping by name leaves
        // one row per distinct name, sorted A to Z.
        return new Select().distinct().from(CrossAllergenDB.class)
                        .where("allergenId IN (?)", allergenId)
                        .groupBy("name")
                        .orderBy("name ASC")
                        .execute();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The activity's menu must contain action_mood, because the result of findItem is used
        // without a null check.
        menu.findItem(R.id.action_mood).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
