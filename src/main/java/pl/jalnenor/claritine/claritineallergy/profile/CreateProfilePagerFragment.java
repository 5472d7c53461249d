/*
 * Runs the profile-creation wizard as a six-page pager and sets up the activity's shared toolbar
 * each time a page is selected. The fragment registers itself as the pager's page listener. On
 * each selection, onPageSelected sets the toolbar title and rewires the skip button so that it
 * posts an EventBus event, which the page fragments react to. The host activity's addingProfile
 * flag decides whether the wizard opens on the profile-name page or the intro page. The location
 * page also opens a GPS consent dialog after a short delay.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import de.greenrobot.event.EventBus;
import pl.jalnenor.claritine.claritineallergy.events.AdditionalProfileAvailableEvent;
import pl.jalnenor.claritine.claritineallergy.events.AdditionalProfileNextEvent;
import pl.jalnenor.claritine.claritineallergy.events.AllergenLevelChangedEvent;
import pl.jalnenor.claritine.claritineallergy.events.AllergensConfirmedEvent;
import pl.jalnenor.claritine.claritineallergy.events.ClearToolbarEvent;
import pl.jalnenor.claritine.claritineallergy.events.LocationAcceptedEvent;
import pl.jalnenor.claritine.claritineallergy.events.ShowCityPageEvent;
import pl.jalnenor.claritine.claritineallergy.events.SkipProfileNameEvent;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

public class CreateProfilePagerFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private CustomViewPager pager;
    private PagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_profile_pager, container, false);
        this.pager = (CustomViewPager) v.findViewById(R.id.pager);
        // The page fragments are handled by the activity's support fragment manager, not by this
        // fragment's child manager.
        this.adapter = new ProfilePagerAdapter(getActivity().getSupportFragmentManager());
        this.pager.setAdapter(adapter);
        this.pager.addOnPageChangeListener(this);

        // The host must be a CreateProfileActivity or this cast throws. When addingProfile is true
        // the wizard starts at page 0 (name); otherwise it starts at page 5 (intro).
        if (((CreateProfileActivity) getActivity()).addingProfile) {
            pager.setCurrentItem(0);
            // Called directly so the toolbar matches the starting page without waiting for the
            // pager to report a selection.
            onPageSelected(0);
        } else {
            pager.setCurrentItem(5);
            onPageSelected(5);
        }

        return v;
    }

    /**
     * Required by OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every page reuses the activity's toolbar views, so each branch must replace the skip
        // listener left by the previous page.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView title = ((TextView) toolbar.findViewById(R.id.toolbar_title));
        ImageView skip = (ImageView) toolbar.findViewById(R.id.skip);

        if (position == 0) {
            title.setText(R.string.profile_name);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new SkipProfileNameEvent());
                }
            });
        } else if (position == 1) {
            title.setText(R.string.choose_allergen_level);
            // Tells listeners that the allergen-level page has become current.
            EventBus.getDefault().post(new AllergenLevelChangedEvent());
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new AllergensConfirmedEvent());
                }
            });
        } else if (position == 2) {
            title.setText(R.string.additional_profile);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new AdditionalProfileNextEvent());
                }
            });

            // The additional-profile option is announced only when at least one user is already
            // stored and the wizard is not in addingProfile mode.
            if (AllergyDataManager.getInstance(getActivity()).countUsers() >= 1 &&
                    !((CreateProfileActivity) getActivity()).addingProfile) {
                EventBus.getDefault().post(new AdditionalProfileAvailableEvent());
            }
        } else if (position == 3) {
            title.setText(R.string.localization);

            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ShowCityPageEvent());
                }
            });

            // Show the GPS prompt shortly after the location page is selected
            Handler handler = new Handler();
            // The dialog opens 200 ms after the location page is selected. showGpsDialog checks
            // getActivity(), so a fragment detached in the meantime shows nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGpsDialog();
                }
            }, 200);
        } else if (position == 4) {
            // The last wizard page clears both the skip action and the title, and posts
            // ClearToolbarEvent for other toolbar listeners.
            skip.setOnClickListener(null);
            skip.setVisibility(View.GONE);
            title.setText("");
            EventBus.getDefault().post(new ClearToolbarEvent());
        } else if (position == 5) {
            title.setText(R.string.intro);
            toolbar.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the intro page, skip jumps straight to page 0 with no scroll animation.
                    pager.setCurrentItem(0, false);
                }
            });
        }
    }

    private void showGpsDialog() {
        if (getActivity() != null) {
            // The dialog takes its theme from the support action bar's themed context, so the host
            // must be an AppCompatActivity with an action bar.
            AlertDialog.Builder builder = new AlertDialog.Builder(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());

            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("");
            alertDialog.setMessage(getString(R.string.gps_info));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Yes" posts LocationAcceptedEvent and then stores the app-location
                    // preference as true; "No" only dismisses the dialog and leaves the preference
                    // unchanged.
                    postLocationEvent();
                    AppPreferences.getInstance(getActivity()).setAppLocation(true);
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    private void postLocationEvent() {
        EventBus.getDefault().post(new LocationAcceptedEvent());
    }

    /**
     * Required by OnPageChangeListener; scroll-state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
