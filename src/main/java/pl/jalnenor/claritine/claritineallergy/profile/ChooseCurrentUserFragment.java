/*
 * Lists every stored user as a tappable name row and switches the active profile when a row is
 * tapped. Each row's tag holds its index into users, which onClick uses to pick the UserDB.
 * selectUser moves the active flag, loads that user's allergens and hands the user to the data
 * manager; after that ProfileChangedEvent is posted and the pager returns to page 0. onCreateView
 * builds the rows once, and onStart rebuilds them from a fresh query, so the list reflects users
 * added since.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.events.ProfileChangedEvent;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

public class ChooseCurrentUserFragment extends Fragment implements View.OnClickListener {
	/**
	 * Re-read in both onCreateView and onStart. Row tags index into the most recently loaded list,
	 * which is the one the current rows were built from.
	 */
	private List<UserDB> users;

	@Bind(R.id.users_layout)
	LinearLayout ll;

	@Bind(R.id.create_additional_profile_button)
	ImageButton mImageButton;

	@Override
	public void onStart() {
		super.onStart();

		AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());
		users = dataManager.getAllUsers();

		// onCreateView has already added rows before the first onStart, so clearing here keeps
		// each user from appearing twice.
		ll.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One pixel high: each name row is followed by a thin black divider line.
		LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Open_Sans/OpenSans-Bold.ttf");

		int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

		for (int i = 0; i < users.size(); i++) {
			TextView name = new TextView(getActivity());
			name.setPadding(padding, padding, padding, padding);
			// The tag is the row's position in users; onClick casts it back to Integer.
			name.setTag(i);
			name.setTextColor(getResources().getColor(R.color.black));
			name.setTextSize(16);
			name.setTypeface(font);
			name.setText(users.get(i).getName());
			name.setLayoutParams(params);
			name.setGravity(Gravity.LEFT);
			name.setOnClickListener(this);

			ll.addView(name);

			View line = new View(getActivity());
			line.setLayoutParams(paramsLine);
			line.setBackgroundColor(getResources().getColor(R.color.black));

			ll.addView(line);
		}

		// Looks up the user flagged active in the database, attaches that user's allergens and
		// makes it the data manager's current user. This expects an active row to exist.
		UserDB currentUser = new Select().from(UserDB.class).where("active = ?", true).executeSingle();
		List<UserAllergenDB> userAllergens = loadUserAllergens(currentUser);
		currentUser.setUserAllergens(userAllergens);
		dataManager.setUser(currentUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_choose_current_user, container, false);
		ButterKnife.bind(this, root);

		AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());
		users = dataManager.getAllUsers();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Open_Sans/OpenSans-Bold.ttf");

		int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

		for (int i = 0; i < users.size(); i++) {
			TextView name = new TextView(getActivity());
			name.setPadding(padding, padding, padding, padding);
			name.setTag(i);
			name.setTextColor(getResources().getColor(R.color.black));
			name.setTextSize(16);
			name.setTypeface(font);
			name.setText(users.get(i).getName());
			name.setLayoutParams(params);
			name.setGravity(Gravity.LEFT);
			name.setOnClickListener(this);

			ll.addView(name);

			View line = new View(getActivity());
			line.setLayoutParams(paramsLine);
			line.setBackgroundColor(getResources().getColor(R.color.black));

			ll.addView(line);
		}

		return root;
	}

	@OnClick(R.id.create_additional_profile_button)
	public void createAnotherProfile() {
		// The current user is cleared before the launch. The extra makes CreateProfileActivity set
		// addingProfile, which hides its skip button.
		AllergyDataManager.getInstance(getActivity()).setUser(null);

		Intent intent = new Intent(getActivity(), CreateProfileActivity.class);
		intent.putExtra(CreateProfileActivity.ADDING_PROFILE_EXTRA, true);
		startActivity(intent);
	}

	private void selectUser(int position) {
		AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());

		UserDB prevUser = dataManager.getUser();
		// The previous user is saved as inactive before the chosen one is saved as active. If the
		// same user is tapped again, the later save wins, so that user ends up active.
		prevUser.setActive(false);
		prevUser.save();

		UserDB currentUser = users.get(position);
		currentUser.setActive(true);

		List<UserAllergenDB> userAllergens = loadUserAllergens(currentUser);
		currentUser.setUserAllergens(userAllergens);
		currentUser.save();
		dataManager.setUser(currentUser);
	}

	@Override
	public void onClick(View v) {
		// Selection happens before the event is posted, so subscribers that read the data manager
		// see the new user.
		int position = (Integer) v.getTag();
		selectUser(position);

		EventBus.getDefault().post(new ProfileChangedEvent());

		final CustomViewPager pager = (CustomViewPager) getActivity().findViewById(R.id.pager);

		getActivity().findViewById(R.id.users_count).setVisibility(View.VISIBLE);
		pager.setCurrentItem(0, true);
	}

	public List<UserAllergenDB> loadUserAllergens(UserDB user) {
		// Returns the UserAllergenDB rows whose userId column equals the given user's database id.
		return new Select().from(UserAllergenDB.class).where("userId = ?", user.getId()).execute();
	}
}
