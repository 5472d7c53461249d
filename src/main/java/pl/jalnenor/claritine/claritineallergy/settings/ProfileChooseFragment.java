/*
 * Builds the settings list of profiles from AllergyDataManager. onCreateView inflates the layout,
 * keeps its users_layout container and sets the title on the hosting activity's toolbar, and
 * onStart fills the container. Each user gets a bold text row followed by a black divider. A tap
 * hands the row's Long tag to EditUserActivity through its static userId field, which must be set
 * before the activity starts because the intent carries no extra.
 */
package pl.jalnenor.claritine.claritineallergy.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;

/**
 * Settings screen: one row per saved profile; a tap opens EditUserActivity for that user. Rows are
 * rebuilt on every start, so an edited name shows on return.
 */
public class ProfileChooseFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled in onStart, which the lifecycle runs after onCreateView, so it is set by then.
     */
    private LinearLayout usersLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_choose, container, false);
        usersLayout = (LinearLayout) root.findViewById(R.id.users_layout);

        // The toolbar belongs to the activity, so the host layout must hold R.id.toolbar with a
        // toolbar_title text view.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.settings);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        List<UserDB> users = AllergyDataManager.getInstance(getActivity()).getAllUsers();
        // Cleared first because onStart runs on each return; without it every name would appear
        // once more per visit.
        usersLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The divider is one pixel high, not one dp.
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Open_Sans/OpenSans-Bold.ttf");
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        for (UserDB user : users) {
            TextView name = new TextView(getActivity());
            name.setPadding(padding, padding, padding, padding);
            // The row keeps its user's id for onClick.
            name.setTag(user.getId());
            name.setTextColor(getResources().getColor(R.color.black));
            name.setTextSize(16);
            name.setTypeface(font);
            name.setText(user.getName());
            name.setLayoutParams(params);
            name.setGravity(Gravity.LEFT);
            name.setOnClickListener(this);
            usersLayout.addView(name);

            View line = new View(getActivity());
            line.setLayoutParams(paramsLine);
            line.setBackgroundColor(getResources().getColor(R.color.black));
            usersLayout.addView(line);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds because every row's tag is the Long from user.getId(); dividers have no
        // listener, so only rows reach here.
        EditUserActivity.userId = (Long) v.getTag();
        startActivity(new Intent(getActivity(), EditUserActivity.class));
    }
}
