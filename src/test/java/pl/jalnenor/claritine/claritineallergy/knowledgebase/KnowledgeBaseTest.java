/*
 * Robolectric tests cover the allergen pages of the knowledge base. An entry in the main screen's
 * knowledge-base list starts HtmlContentActivity, whose ViewPager holds one page fragment per
 * allergen, each with back and forward arrows. The static helpers are also used by
 * HtmlScreensTest. They follow a started intent into a built activity, read the toolbar title,
 * find the pager and the page fragment on screen, click arrows and read the arrow icons. After
 * each start, click or page change the main looper is idled, so that work posted to the main
 * thread has run before the next assertion.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest {

    /** Follows the activity that the given one started last. */
    static Activity follow(Activity from, Class<?> expected) {
        // Takes the next intent recorded by the shadow and removes it. If no activity was started,
        // next is null and the test fails at the following line. The activity is then built from
        // that exact intent so that its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // asSubclass fails at runtime if expected is not an Activity class.
        Activity shown = Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** The page fragment on screen. */
    static Fragment page(Activity activity) {
        ViewPager pager = pager(activity);
        // instantiateItem is asked for the current position to get that page's fragment. The cast
        // assumes the adapter's items are support fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    static void arrow(Activity activity, int id) {
        page(activity).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Drawable.ConstantState arrowIcon(Activity activity, int id, int side) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so the tests
        // pass 0 for the back arrow's left icon and 2 for the forward arrow's right icon. A side
        // without a drawable gives null.
        Drawable icon = ((TextView) page(activity).getView().findViewById(id)).getCompoundDrawables()[side];
        return icon == null ? null : icon.getConstantState();
    }

    /**
     * entry is the view id of an item in the knowledge-base list. The main screen's title must
     * read allergens before the click.
     */
    static Activity openAllergen(int entry) throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_knowledge_base);
        assertEquals(main.getString(R.string.allergens), title(main));
        main.findViewById(entry).performClick();
        return follow(main, HtmlContentActivity.class);
    }

    @Test
    public void allergenOpensItsPageAndArrowsMove() throws Exception {
        Activity content = openAllergen(R.id.allergen5);
        // Entry n opens zero-based index n-1 of 18 pages. For example, allergen5 opens index 4,
        // allergen1 opens 0 and allergen18 is at 17.
        assertEquals(18, pager(content).getAdapter().getCount());
        assertEquals(4, pager(content).getCurrentItem());
        assertEquals(content.getString(R.string.allergen5), title(content));
        assertEquals("file:///android_asset/4_5_pylek_brzozy.html",
                shadowOf((android.webkit.WebView) page(content).getView().findViewById(R.id.knowledge_base_wv)).getLastLoadedUrl());

        // Forward moves from 4 to 5 and the title follows to allergen6. Back twice then goes 5 to
        // 4 to 3, giving allergen4.
        arrow(content, R.id.forward);
        assertEquals(5, pager(content).getCurrentItem());
        assertEquals(content.getString(R.string.allergen6), title(content));
        arrow(content, R.id.back);
        arrow(content, R.id.back);
        assertEquals(3, pager(content).getCurrentItem());
        assertEquals(content.getString(R.string.allergen4), title(content));
    }

    @Test
    public void firstAndLastPagesStopTheArrows() throws Exception {
        Activity content = openAllergen(R.id.allergen1);
        // Drawables loaded from the same resource share their ConstantState, so identity with
        // these states shows that an arrow carries the off image.
        Drawable.ConstantState backOff = ContextCompat.getDrawable(content, R.drawable.back_off).getConstantState();
        Drawable.ConstantState forwardOff = ContextCompat.getDrawable(content, R.drawable.forward_off).getConstantState();
        assertSame(backOff, arrowIcon(content, R.id.back, 0));
        // On index 0 the back arrow shows its off icon, and a click leaves the pager at 0.
        arrow(content, R.id.back);
        assertEquals(0, pager(content).getCurrentItem());

        arrow(content, R.id.forward);
        // After moving to index 1, the back icon must no longer be the off state.
        assertFalse(backOff == arrowIcon(content, R.id.back, 0));

        // Jumps straight to the last page without smooth scrolling. The idle then lets the page
        // change reach the title and the arrows.
        pager(content).setCurrentItem(17, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(content.getString(R.string.allergen18), title(content));
        // On index 17 the forward arrow is off and a click keeps the pager at 17.
        assertSame(forwardOff, arrowIcon(content, R.id.forward, 2));
        arrow(content, R.id.forward);
        assertEquals(17, pager(content).getCurrentItem());
    }

    @Test
    public void rotationShowsTheSamePageAndLeavesNoPageWithoutItsFile() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_knowledge_base);
        main.findViewById(R.id.allergen5).performClick();
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<HtmlContentActivity> controller =
                Robolectric.buildActivity(HtmlContentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds it again from its saved state, as a
        // configuration change would.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        HtmlContentActivity content = controller.get();
        assertEquals(4, pager(content).getCurrentItem());
        assertEquals("file:///android_asset/4_5_pylek_brzozy.html",
                shadowOf((android.webkit.WebView) page(content).getView().findViewById(R.id.knowledge_base_wv)).getLastLoadedUrl());
        // Every restored HtmlFragment held by the fragment manager is checked, not only the one on
        // screen. Each must have a fileName.
        for (Fragment f : content.getSupportFragmentManager().getFragments()) {
            if (f instanceof HtmlFragment) {
                assertNotNull(((HtmlFragment) f).fileName);
            }
        }
    }
}
