/*
 * Hosts a single knowledge-base page chosen by the resourceId extra of the launching intent. Five
 * menu ids map to fixed HTML asset names shown through HtmlFragment; any other id shows
 * AllergyInfoFragment. The launch extras are copied into public static fields. On resume it shows
 * a pending poll teaser and notification when MainActivity's shared displayMode is 2, then clears
 * that shared state.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bayer.bhc.Prognozapylenia.R;

import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.main.PollActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HtmlActivity extends PollActivity {

    /**
     * Static, so the values from the last launch stay readable without an instance and are
     * overwritten by each onCreate.
     */
    public static int resourceId = 0;
    public static String thirdLevel = null;
    public static String secondLevel = null;

    @Override
    protected void onResume() {
        super.onResume();
        // displayMode, pollId and messageId are static state on MainActivity. Value 2 marks a
        // request meant for this screen, and resetting all three afterwards makes it run only
        // once.
        if(MainActivity.displayMode == 2){
            showPollTeaserIfAny(MainActivity.pollId);
            loadNotificationIfAny(MainActivity.messageId);

            MainActivity.displayMode = 0;
            MainActivity.pollId = null;
            MainActivity.messageId = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);


        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("");

        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() must not return null, so the launching intent has to carry extras; a missing
        // resourceId reads as 0.
        resourceId = getIntent().getExtras().getInt("resourceId");
        thirdLevel = getIntent().getExtras().getString("thirdLevel");
        secondLevel = getIntent().getExtras().getString("secondLevel");


        if(resourceId == R.id.first_aid){
            HtmlFragment fragment = new HtmlFragment();
            fragment.fileName = "5_wstrzas_anafilaktyczny.html";
            replaceFragment(fragment);
        }
        else if(resourceId == R.id.decrease_allergy){
            HtmlFragment fragment = new HtmlFragment();
            fragment.fileName = "6_jak_zmniejszyc_objawy_alergii.html";
            replaceFragment(fragment);
        }
        else if(resourceId == R.id.faq){
            HtmlFragment fragment = new HtmlFragment();
            fragment.fileName = "9_FAQ.html";
            replaceFragment(fragment);
        }
        else if(resourceId == R.id.curiosity){
            HtmlFragment fragment = new HtmlFragment();
            fragment.fileName = "8_ciekawostki.html";
            replaceFragment(fragment);
        }
        else if(resourceId == R.id.advices){
            HtmlFragment fragment = new HtmlFragment();
            fragment.fileName = "7_porady_dla_rodzicow.html";
            replaceFragment(fragment);
        }
        else{
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_container, new AllergyInfoFragment());
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the parent activity and finishes this one.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void replaceFragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is not added to the back stack, so Back leaves the activity rather than
        // returning to a previous fragment.
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();
    }
}
