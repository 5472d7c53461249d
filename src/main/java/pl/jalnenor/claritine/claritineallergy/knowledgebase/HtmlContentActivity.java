/*
 * Hosts HtmlPagerFragment for a knowledge-base section named by the resourceId extra, which is
 * copied into a public static field before the fragment is placed. It shares the poll and
 * notification hand-off with HtmlActivity but reacts to MainActivity.displayMode 3. Up navigation
 * works the same way as in HtmlActivity.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bayer.bhc.Prognozapylenia.R;

import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.main.PollActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HtmlContentActivity extends PollActivity {

    public static int resourceId;

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 3 is this screen's request; the shared fields are cleared after use so it is shown
        // only once.
        if(MainActivity.displayMode == 3){
            showPollTeaserIfAny(MainActivity.pollId);
            loadNotificationIfAny(MainActivity.messageId);

            MainActivity.displayMode = 0;
            MainActivity.pollId = null;
            MainActivity.messageId = null;
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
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

        // Requires the intent to carry extras; a missing key gives 0. Being static, the value is
        // replaced by every launch.
        resourceId = getIntent().getExtras().getInt("resourceId");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every onCreate places a fresh pager fragment, and it is not added to the back stack.
        transaction.replace(R.id.main_container, new HtmlPagerFragment());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
