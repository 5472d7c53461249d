/*
 * Shows a swipeable set of HTML pages, choosing which set from the static HtmlActivity.resourceId:
 * three basic-info pages, eighteen allergen pages, or otherwise four product pages. Each page is
 * described by an HtmlPage holding a title string, the list-entry view id and an HTML file name,
 * and the adapter builds an HtmlFragment per position from that file name. The starting page comes
 * from the static HtmlContentActivity.resourceId, the id of the entry tapped in the list. On every
 * page change the toolbar title is set from the matching HtmlPage, with pager position and index
 * in pages being the same number throughout.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

/**
 * Listens to its own pager so the toolbar title follows the visible page.
 */
public class HtmlPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private CustomViewPager pager;
    private PagerAdapter adapter;
    /**
     * Page total reported to the pager; it must equal the number of entries added to pages, or
     * getItem and onPageSelected would be asked for an index that does not exist.
     */
    private int pageCount;
    /**
     * Ordered page list; the adapter and the title lookup both index it by pager position.
     */
    private List<HtmlPage> pages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html_pager, container, false);

        // List order here fixes swipe order and must agree with the index mapping below, e.g.
        // how_to_cure_allergy_tv is added second and selects item 1.
        if (HtmlActivity.resourceId == R.id.allergy_info) {
            pageCount = 3;
            pages.add(new HtmlPage(R.string.what_is_allergy, R.id.what_is_allergy_tv, "1_czym_jest_alergia.html"));
            pages.add(new HtmlPage(R.string.how_to_cure_allergy, R.id.how_to_cure_allergy_tv, "2_czy_alergie_mozna_wyleczyc.html"));
            pages.add(new HtmlPage(R.string.allergy_types, R.id.allergy_types_tv, "3_typy_alergii.html"));
        } else if (HtmlActivity.resourceId == R.id.allergens) {
            // allergenN sits at index N-1, matching the setCurrentItem chain further down.
            pageCount = 18;
            pages.add(new HtmlPage(R.string.allergen1, R.id.allergen1, "4_1_pylek_leszczyny.html"));
            pages.add(new HtmlPage(R.string.allergen2, R.id.allergen2, "4_2_pylek_olszy.html"));
            pages.add(new HtmlPage(R.string.allergen3, R.id.allergen3, "4_3_pylek_cisu.html"));
            pages.add(new HtmlPage(R.string.allergen4, R.id.allergen4, "4_4_pylek_topoli.html"));
            pages.add(new HtmlPage(R.string.allergen5, R.id.allergen5, "4_5_pylek_brzozy.html"));
            pages.add(new HtmlPage(R.string.allergen6, R.id.allergen6, "4_6_pylek_grabu.html"));
            pages.add(new HtmlPage(R.string.allergen7, R.id.allergen7, "4_7_pylek_jesionu.html"));
            pages.add(new HtmlPage(R.string.allergen8, R.id.allergen8, "4_8_pylek_debu.html"));
            pages.add(new HtmlPage(R.string.allergen9, R.id.allergen9, "4_9_pylek_platana.html"));
            pages.add(new HtmlPage(R.string.allergen10, R.id.allergen10, "4_10_pylek_sosny.html"));
            pages.add(new HtmlPage(R.string.allergen11, R.id.allergen11, "4_11_pylek_traw.html"));
            pages.add(new HtmlPage(R.string.allergen12, R.id.allergen12, "4_12_pylek_babki.html"));
            pages.add(new HtmlPage(R.string.allergen13, R.id.allergen13, "4_13_pylek_szczawiu.html"));
            pages.add(new HtmlPage(R.string.allergen14, R.id.allergen14, "4_14_pylek_pokrzywy.html"));
            pages.add(new HtmlPage(R.string.allergen15, R.id.allergen15, "4_15_pylek_komosy.html"));
            pages.add(new HtmlPage(R.string.allergen16, R.id.allergen16, "4_16_pylek_bylicy.html"));
            pages.add(new HtmlPage(R.string.allergen17, R.id.allergen17, "4_17_pylek_ambrozji.html"));
            pages.add(new HtmlPage(R.string.allergen18, R.id.allergen18, "4_18_grzyby_mikroskopowe.html"));
        } else {
            // Any resourceId other than the two checked above falls through to the four product
            // pages.
            pageCount = 4;
            pages.add(new HtmlPage(R.string.claritine1, R.id.claritine1, "13_zalety_marki_claritine.html"));
            pages.add(new HtmlPage(R.string.claritine2, R.id.claritine2, "10_claritine_allergy.html"));
            pages.add(new HtmlPage(R.string.claritine3, R.id.claritine3, "11_claritine_allergy_syrop.html"));
            pages.add(new HtmlPage(R.string.claritine4, R.id.claritine4, "12_claritine_active_v2.html"));
        }

        // The layout's pager view must be a CustomViewPager or this cast fails.
        pager = (CustomViewPager) view.findViewById(R.id.pager);
        // Uses this fragment's child fragment manager, so the page fragments are owned by this
        // fragment and go and come back with it.
        adapter = new HtmlPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Added before the setCurrentItem calls below so that a jump to another page reaches
        // onPageSelected and updates the title.
        pager.addOnPageChangeListener(this);

        // Sets the first title by hand: the pager reports a selection only when its current item
        // changes, so starting on page 0 would otherwise leave the title unset.
        onPageSelected(0);

        // Show the page of the entry that was tapped in the list
        if (HtmlContentActivity.resourceId == R.id.what_is_allergy_tv) {
            pager.setCurrentItem(0);
        } else if (HtmlContentActivity.resourceId == R.id.how_to_cure_allergy_tv) {
            pager.setCurrentItem(1);
        } else if (HtmlContentActivity.resourceId == R.id.allergy_types_tv) {
            pager.setCurrentItem(2);
        }

        // The three chains are independent, and resourceId matches at most one id across them, so
        // at most one setCurrentItem runs; an id found in none leaves the pager on page 0.
        if (HtmlContentActivity.resourceId == R.id.allergen1) {
            pager.setCurrentItem(0);
        } else if (HtmlContentActivity.resourceId == R.id.allergen2) {
            pager.setCurrentItem(1);
        } else if (HtmlContentActivity.resourceId == R.id.allergen3) {
            pager.setCurrentItem(2);
        } else if (HtmlContentActivity.resourceId == R.id.allergen4) {
            pager.setCurrentItem(3);
        } else if (HtmlContentActivity.resourceId == R.id.allergen5) {
            pager.setCurrentItem(4);
        } else if (HtmlContentActivity.resourceId == R.id.allergen6) {
            pager.setCurrentItem(5);
        } else if (HtmlContentActivity.resourceId == R.id.allergen7) {
            pager.setCurrentItem(6);
        } else if (HtmlContentActivity.resourceId == R.id.allergen8) {
            pager.setCurrentItem(7);
        } else if (HtmlContentActivity.resourceId == R.id.allergen9) {
            pager.setCurrentItem(8);
        } else if (HtmlContentActivity.resourceId == R.id.allergen10) {
            pager.setCurrentItem(9);
        } else if (HtmlContentActivity.resourceId == R.id.allergen11) {
            pager.setCurrentItem(10);
        } else if (HtmlContentActivity.resourceId == R.id.allergen12) {
            // Example: resourceId allergen12 reaches setCurrentItem(11), which fires
            // onPageSelected(11) and takes the title from pages.get(11), the allergen12 entry.
            pager.setCurrentItem(11);
        } else if (HtmlContentActivity.resourceId == R.id.allergen13) {
            pager.setCurrentItem(12);
        } else if (HtmlContentActivity.resourceId == R.id.allergen14) {
            pager.setCurrentItem(13);
        } else if (HtmlContentActivity.resourceId == R.id.allergen15) {
            pager.setCurrentItem(14);
        } else if (HtmlContentActivity.resourceId == R.id.allergen16) {
            pager.setCurrentItem(15);
        } else if (HtmlContentActivity.resourceId == R.id.allergen17) {
            pager.setCurrentItem(16);
        } else if (HtmlContentActivity.resourceId == R.id.allergen18) {
            pager.setCurrentItem(17);
        }

        // The product ids follow the same rule, e.g. claritine3 selects index 2, the third page
        // added in the else branch above.
        if (HtmlContentActivity.resourceId == R.id.claritine1) {
            pager.setCurrentItem(0);
        } else if (HtmlContentActivity.resourceId == R.id.claritine2) {
            pager.setCurrentItem(1);
        } else if (HtmlContentActivity.resourceId == R.id.claritine3) {
            pager.setCurrentItem(2);
        } else if (HtmlContentActivity.resourceId == R.id.claritine4) {
            pager.setCurrentItem(3);
        }

        return view;
    }

    /**
     * Scroll progress is not used; only the final selected page matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The title is looked up through the host activity each time, since it belongs to the
        // toolbar outside this fragment.
        TextView title = (TextView) getActivity().findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
        title.setText(pages.get(position).getTitleResId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Inner class, so it reads pages and pageCount of the enclosing fragment directly.
     */
    private class HtmlPagerAdapter extends FragmentStatePagerAdapter {

        public HtmlPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter removes page fragments that leave the pager's kept range and
         * saves their state, so this may be called again for the same position; each call builds a
         * fresh HtmlFragment.
         */
        @Override
        public Fragment getItem(int position) {
            // fileName goes in the arguments, so a fragment restored by the system keeps its file.
            HtmlFragment fragment = new HtmlFragment();
            Bundle args = new Bundle();
            args.putString(HtmlFragment.FILE_NAME, pages.get(position).getHtmlFile());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Read from pageCount rather than pages.size(), so the two must be kept in step.
            return pageCount;
        }
    }
}
