/*
 * Hosts the profile-creation flow. It sets the toolbar as the support action bar, reads whether it
 * was opened to add a profile, and places CreateProfilePagerFragment in the main container. Its
 * two public flags are read and set by the fragments to choose texts and navigation.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bayer.bhc.Prognozapylenia.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreateProfileActivity extends AppCompatActivity {

    /**
     * Key for the boolean extra that ChooseCurrentUserFragment sets when it opens this activity to
     * add a profile.
     */
    public static String ADDING_PROFILE_EXTRA = "ADDING_PROFILE";

    public boolean addingProfile = false;
    public boolean anotherProfileRequested = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to the views in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Without extras the flag stays false, and a missing key also gives false.
        if (getIntent().getExtras() != null) {
            addingProfile = getIntent().getBooleanExtra(ADDING_PROFILE_EXTRA, false);
        }

        if(addingProfile) {
            toolbar.findViewById(R.id.skip).setVisibility(View.GONE);
        }

        FragmentManager mManager = getSupportFragmentManager();

        FragmentTransaction mTransaction = mManager.beginTransaction();
        CreateProfilePagerFragment pager = new CreateProfilePagerFragment();
        mTransaction.replace(R.id.main_container, pager);

        mTransaction.commit();
    }
}
