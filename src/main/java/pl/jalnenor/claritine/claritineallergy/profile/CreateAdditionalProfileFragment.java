/*
 * Ends the profile-creation flow by saving the current user and its allergens. It then finishes
 * the activity, moves the pager to page 3, or starts another profile at page 0. saveProfile is the
 * step shared by the forward button, both events and the add-profile button. It reads the user
 * held by AllergyDataManager, so that user must be set before any of them runs.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.ActiveAndroid;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import de.greenrobot.event.EventBus;

import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.events.AdditionalProfileAvailableEvent;
import pl.jalnenor.claritine.claritineallergy.events.AdditionalProfileNextEvent;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

public class CreateAdditionalProfileFragment extends Fragment {

    @Bind(R.id.create_additional_profile_button)
    ImageButton mImageButton;

    @Bind(R.id.back)
    TextView back;

    @Bind(R.id.forward)
    TextView forward;

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    public void onEvent(final AdditionalProfileNextEvent event) {

        saveProfile();
        CustomViewPager pager = (CustomViewPager) getActivity().findViewById(R.id.pager);

        pager.setCurrentItem(3, true);
    }

    /**
     * Same as the next-event handler, except that the pager jumps to page 3 without a smooth
     * scroll.
     */
    public void onEvent(final AdditionalProfileAvailableEvent event) {
        saveProfile();

        ((CustomViewPager) getActivity().findViewById(R.id.pager)).setCurrentItem(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_create_additional_profile, container, false);
        ButterKnife.bind(this, root);

        Tracker.getInstance().trackScreen("Tworzenie dodatkowego profilu", "Tworzenie dodatkowego profilu", "Tworzenie dodatkowego profilu", null, null);

        return root;
    }

    @OnClick({R.id.forward, R.id.back})
    public void navigate(final View v) {
        CustomViewPager pager = (CustomViewPager) getActivity().findViewById(R.id.pager);

        if (v.getId() == R.id.back) {
            pager.setCurrentItem(0, true);
        } else {
            saveProfile();

            // When the activity was opened to add a profile, finishing it ends the flow instead of
            // going on to page 3.
            if (((CreateProfileActivity)getActivity()).addingProfile) {
                getActivity().finish();
            } else {
                pager.setCurrentItem(3, true);
            }
        }
    }

    private void saveAndResetUser() {
        saveProfile();

        AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());
        // After this, a later saveProfile needs a new user to be set in the data manager first.
        dataManager.setUser(null);
    }

    private void saveProfile() {
        AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());
        UserDB user = dataManager.getUser();

        // The user is marked active only when the activity was not opened to add a profile;
        // otherwise it keeps whatever active flag it already has.
        if (!((CreateProfileActivity)getActivity()).addingProfile || !((CreateProfileActivity)getActivity()).addingProfile)
        user.setActive(true);

        // save returns the row id, which is written into each allergen so that loadUserAllergens
        // in ChooseCurrentUserFragment can find them by userId.
        long uId = user.save();
        Log.d("new USER created:", "" + uId);

        if (user.getUserAllergens() != null) {
            // The allergen saves share one transaction. If any save throws, the exception is
            // printed and setTransactionSuccessful is skipped, so endTransaction rolls the batch
            // back, while the user row saved above stays.
            ActiveAndroid.beginTransaction();
            try {
                for (UserAllergenDB allergy : user.getUserAllergens()) {
                    allergy.setUserId(uId);
                    allergy.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    @OnClick(R.id.create_additional_profile_button)
    public void createAnotherProfile() {
        saveAndResetUser();
        ((CreateProfileActivity)getActivity()).anotherProfileRequested = true;
        CustomViewPager pager = (CustomViewPager) getActivity().findViewById(R.id.pager);
        // Putting a new adapter on the pager restarts the flow at page 0.
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getActivity().getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0, true);
    }
}
