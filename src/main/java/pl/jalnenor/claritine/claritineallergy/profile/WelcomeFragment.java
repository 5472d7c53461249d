/*
 * Last page of the profile flow. On a ClearToolbarEvent it loads the UserDB row marked active,
 * greets that user by name and makes it the current user in AllergyDataManager. The start button
 * opens MainActivity and finishes the host activity, so the back key does not return to this flow.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.events.ClearToolbarEvent;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;

public class WelcomeFragment extends Fragment{

    @Bind(R.id.start_button)
    TextView mStart;

    @Bind(R.id.user_welcome)
    TextView userWelcome;

    @Override
    public void onStart() {
        super.onStart();

        // Events are received only between onStart and onStop.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(ClearToolbarEvent event) {
        // A row with active = true must exist when this event arrives, because its name is read
        // right away.
        UserDB userDB = new Select().from(UserDB.class).where("active = ?", true).executeSingle();
        userWelcome.setText(getString(R.string.welcome)+" "+userDB.getName());
        AllergyDataManager.getInstance(getActivity()).setUser(userDB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_welcome, container, false);

        ButterKnife.bind(this, root);

        Tracker.getInstance()
                .trackScreen("Widok witający", "Widok witający", "Widok witający", null, null);

        return root;
    }

    @OnClick(R.id.start_button)
    public void start() {
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing the host removes the profile flow from the back stack.
        getActivity().finish();
    }


}
