/*
 * Robolectric tests check that the knowledge-base screens showing HTML pick the right asset page
 * and title. They cover the first-aid and about entries of the main navigation, an info entry that
 * opens a pager of pages, and HtmlActivity started directly with a resource id and optional level
 * extras. The local helpers reach the WebView and build a set-up HtmlActivity from an intent.
 * follow, pager and title come from KnowledgeBaseTest. Each test builds its own activities, so the
 * only state shared between tests is HtmlActivity's static thirdLevel, which the last test expects
 * to be cleared.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bayer.bhc.Prognozapylenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jalnenor.claritine.claritineallergy.knowledgebase.KnowledgeBaseTest.follow;
import static pl.jalnenor.claritine.claritineallergy.knowledgebase.KnowledgeBaseTest.pager;
import static pl.jalnenor.claritine.claritineallergy.knowledgebase.KnowledgeBaseTest.title;

@RunWith(RobolectricTestRunner.class)
public class HtmlScreensTest {

    /**
     * The WebView is looked up by id on whichever activity is passed, and both MainActivity and
     * HtmlActivity are expected to hold one.
     */
    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.knowledge_base_wv);
    }

    /**
     * HtmlActivity reads the three extras. Null levels give a plain page, while levels pick an
     * entry inside a section. setup() takes the activity through creation to the resumed, visible
     * state.
     */
    private static Activity openHtml(int resourceId, String second, String third) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class)
                .putExtra("resourceId", resourceId).putExtra("secondLevel", second).putExtra("thirdLevel", third);
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    @Test
    public void firstAidAndAboutShowTheirPagesAndAboutOpensWebLinksOutside() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_first_aid);
        assertEquals(main.getString(R.string.first_aid), title(main));
        // The shadow records the last URL handed to the WebView, so the loaded asset can be
        // checked without rendering it. On a single page the navigation layout is expected to be
        // gone.
        assertEquals("file:///android_asset/5_wstrzas_anafilaktyczny.html", shadowOf(web(main)).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.navigation_layout).getVisibility());

        AppWithProfile.open(main, R.id.nav_about_app);
        assertEquals(main.getString(R.string.about_app), title(main));
        assertEquals("file:///android_asset/o_aplikacji.html", shadowOf(web(main)).getLastLoadedUrl());
        // The WebView client is called the way the WebView would call it for a tapped link. A
        // mailto link must start no activity, so the next started activity is null.
        shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), "mailto:a@b.pl");
        assertNull(shadowOf(main).getNextStartedActivity());
        // An https link must be handed to another app as an ACTION_VIEW intent that carries the
        // same URL.
        shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), "https://example.org/");
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/", link.getDataString());
    }

    @Test
    public void infoEntryOpensItsPageAmongFour() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_claritine_allergy);
        assertEquals(main.getString(R.string.claritine_allergy), title(main));
        main.findViewById(R.id.claritine3).performClick();
        Activity content = follow(main, HtmlContentActivity.class);
        // The info section opens on a pager of 4 pages, and claritine3 lands on index 2, which is
        // the third page counted from zero.
        assertEquals(4, pager(content).getAdapter().getCount());
        assertEquals(2, pager(content).getCurrentItem());
        assertEquals(content.getString(R.string.claritine3), title(content));
    }

    @Test
    public void htmlActivityShowsThePageOfItsResourceId() {
        Activity faq = openHtml(R.id.faq, null, null);
        assertEquals(faq.getString(R.string.faq), title(faq));
        assertEquals("file:///android_asset/9_FAQ.html", shadowOf(web(faq)).getLastLoadedUrl());
        assertEquals(View.GONE, faq.findViewById(R.id.navigation_layout).getVisibility());

        // a section id lists the section and opens the entry named by the levels
        Activity info = openHtml(R.id.allergy_info, "1", "3");
        assertEquals(info.getString(R.string.allergy_info_title), title(info));
        assertTrue(info.findViewById(R.id.what_is_allergy_tv).isShown());
        // Levels "1" and "3" are expected to open HtmlContentActivity on index 2 of a 3-page
        // pager.
        Activity content = follow(info, HtmlContentActivity.class);
        assertEquals(3, pager(content).getAdapter().getCount());
        assertEquals(2, pager(content).getCurrentItem());
        assertEquals(content.getString(R.string.allergy_types), title(content));
        // The static thirdLevel must be null once the entry has been opened, or a later
        // HtmlActivity would open the same entry again.
        assertNull(HtmlActivity.thirdLevel);
    }
}
