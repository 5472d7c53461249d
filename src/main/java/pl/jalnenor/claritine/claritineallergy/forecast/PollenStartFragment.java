/*
 * Hosts a two-page ViewPager: page 0 shows the allergen forecast and page 1 the user chooser, both
 * created as child fragments by StartPagerAdapter. The fragment listens to its own pager to switch
 * the activity toolbar title per page, and a users button jumps to page 1. The count shown beside
 * the button is read once from AllergyDataManager when the view is created.
 */
package pl.jalnenor.claritine.claritineallergy.forecast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.profile.ChooseCurrentUserFragment;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

public class PollenStartFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private ImageButton usersCountButton;
    private TextView userCountView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_view_pager_start, container, false);

        TextView titleText = (TextView) getActivity().findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
        titleText.setText(R.string.pollen_forecast);

        AllergyDataManager allergyDataManager = AllergyDataManager.getInstance(getActivity());

        // The layout's pager view must be a CustomViewPager, or this cast throws.
        pager = (CustomViewPager) v.findViewById(R.id.pager);
        // The adapter is built on the child fragment manager, so its page fragments belong to this
        // fragment and leave with it.
        pagerAdapter = new StartPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        usersCountButton = (ImageButton) v.findViewById(R.id.users_count);
        // Animates to the chooser page and hides the button; nothing in this fragment makes it
        // visible again.
        usersCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1, true);
                usersCountButton.setVisibility(View.GONE);
            }
        });

        userCountView = (TextView) v.findViewById(R.id.user_count);
        // Appending an empty string turns the int count into text; setText with a bare int would
        // be read as a resource id.
        userCountView.setText(allergyDataManager.countUsers() + "");

        return v;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        Toolbar toolbar = ((Toolbar) getActivity().findViewById(R.id.toolbar));
        TextView titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Page 0 restores the forecast title and page 1 clears it; getCount allows no other index.
        if(i == 0) {
            titleText.setText(R.string.pollen_forecast);
        } else if(i == 1) {
            titleText.setText("");
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private class StartPagerAdapter extends FragmentStatePagerAdapter {
        public StartPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                Bundle args = new Bundle();

                fragment = new AllergenForecastFragment();
                fragment.setArguments(args);
            } else {
                fragment = new ChooseCurrentUserFragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
