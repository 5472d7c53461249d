/*
 * Tests the cross-allergen screen for a profile with one allergen. Each test opens the chooser
 * from the navigation; pick finds the row with the given name in the adapter, clicks it through
 * the ListView so that the item listener runs, settles the host and reads every second child of
 * root_layout as a name. Back must return from this detail view to the list.
 */
package pl.jalnenor.claritine.claritineallergy.crossallergens;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CrossAllergensTest {

    /** Taps the allergen with this name in the list and returns the names shown for it. */
    private static List<String> pick(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.choose_allergen_level_listview);
        int position = 0;
        // The name must be in the list; the scan runs until a row matches it.
        while (!((AllergenDB) list.getAdapter().getItem(position)).getName().equals(name)) {
            position++;
        }
        // performItemClick calls the list's item listener with the same position and id a real tap
        // would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Host.settle();
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.root_layout);
        List<String> names = new ArrayList<>();
        // The step of 2 skips the child placed between two names; only the even children are read
        // as TextViews.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            names.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickingAnAllergenShowsItsCrossAllergens() throws Exception {
        MainActivity main = AppWithProfile.mainWith(8, "Brzoza");
        AppWithProfile.open(main, R.id.nav_pollen_cross);
        assertNotNull(AppWithProfile.fragment(main, SimpleChooseAllergenFragment.class));
        assertEquals(17, ((ListView) main.findViewById(R.id.choose_allergen_level_listview)).getAdapter().getCount());

        assertEquals(Arrays.asList("Brzoskwinia", "Gruszka", "Jabłko", "Marchew", "Orzech laskowy", "Seler", "Wiśnia"), pick(main, "Brzoza"));
    }

    @Test
    public void backReturnsToTheListAndAnAllergenWithoutRowsShowsNoData() throws Exception {
        MainActivity main = AppWithProfile.mainWith(8, "Brzoza");
        AppWithProfile.open(main, R.id.nav_pollen_cross);

        assertEquals(Arrays.asList("Marchew", "Seler"), pick(main, "Bylica"));
        main.onBackPressed();
        Host.settle();
        // After back the detail layout is gone from the screen, which shows the list is back.
        assertNull(main.findViewById(R.id.root_layout));
        // An allergen with no cross rows shows one row holding the no_data string.
        assertEquals(Arrays.asList(main.getString(R.string.no_data)), pick(main, "Leszczyna"));
    }
}
