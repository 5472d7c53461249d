/*
 * Shows all allergens sorted by name under an info banner, then turns the levels held by those
 * allergen objects into the current user's allergen list. The list loaded in onCreateView is the
 * same instance that is handed to AllergenAdapter and later read when saving, so the saving code
 * sees whatever levels the objects carry at that moment. Forward asks about notifications and then
 * moves the pager to page 2, an AllergensConfirmedEvent moves there without the dialog, and back
 * returns to page 0.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.events.AllergenLevelChangedEvent;
import pl.jalnenor.claritine.claritineallergy.events.AllergensConfirmedEvent;
import pl.jalnenor.claritine.claritineallergy.gcm.RegistrationIntentService;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.tools.CustomTypefaceSpan;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

public class ChooseAllergensFragment extends Fragment {
	/**
	 * Set in onCreateView, which runs before onStart registers for events, so the event handlers
	 * find it loaded.
	 */
	private List<AllergenDB> allergens;

	@Bind(R.id.choose_allergen_level_listview)
	ListView mAllergenLv;

	@Bind(R.id.choose_allergen_level_info)
	TextView chooseAllergenLevelInfo;

	@Bind(R.id.back)
	TextView back;

	@Bind(R.id.forward)
	TextView forward;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_choose_allergens, container, false);
		ButterKnife.bind(this, root);

		// Reports this screen to Tracker each time the view is created; the same string fills its
		// three label arguments.
		Tracker.getInstance().trackScreen("Wyb\u00f3r alergen\u00f3w", "Wyb\u00f3r alergen\u00f3w", "Wyb\u00f3r alergen\u00f3w", null, null);

		SpannableStringBuilder str = buildInfoText();
		chooseAllergenLevelInfo.setText(str);

		chooseAllergenLevelInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

		allergens = loadAllergens();

		mAllergenLv.setAdapter(new AllergenAdapter(allergens, getActivity()));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registering here and unregistering in onStop limits delivery of the onEvent methods to
		// the started span of the fragment. EventBus finds these methods by their onEvent name and
		// parameter type.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	/**
	 * Rebuilds the banner on every level change. The text is chosen afresh each time, so a change
	 * in the activity's flags also shows up here.
	 */
	public void onEvent(AllergenLevelChangedEvent event) {
		SpannableStringBuilder str = buildInfoText();
		chooseAllergenLevelInfo.setText(str);
		chooseAllergenLevelInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
	}

	public void onEvent(AllergensConfirmedEvent event) {
		final CustomViewPager pager = (CustomViewPager) getActivity().findViewById(R.id.pager);

		List<UserAllergenDB> userAllergens = new ArrayList<>();
		// Every allergen is copied, including those at level 0, unlike saveNotificationChoice,
		// which drops level-0 entries whenever any level is set.
		for (AllergenDB a : allergens) {
			userAllergens.add(new UserAllergenDB(0L, a.getAllergenId(), a.getAllergyLevel(), a.getName()));
		}

		AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());
		UserDB currentUser = dataManager.getUser();
		currentUser.setUserAllergens(userAllergens);

		// When Play Services are unavailable, checkPlayServices has already shown a dialog or
		// logged, and the pager still advances.
		if (checkPlayServices()) {
			Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
			getActivity().startService(intent);
		}

		pager.setCurrentItem(2, true);
	}

	/**
	 * The middle range uses the bold font, the ranges before and after it the regular one.
	 */
	private SpannableStringBuilder buildInfoText() {
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Open_Sans/OpenSans-Regular.ttf");
		Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "Open_Sans/OpenSans-Bold.ttf");

		CustomTypefaceSpan rowCustomTypefaceSpan = new CustomTypefaceSpan("", font);
		CustomTypefaceSpan boldCustomTypefaceSpan = new CustomTypefaceSpan("", boldFont);

		String infoStr = getString(R.string.choose_allergen_level_info);
		// Either activity flag selects the variant string, which takes the current user's name as
		// its format argument. The cast requires the host activity to be a CreateProfileActivity.
		if(((CreateProfileActivity)getActivity()).addingProfile || ((CreateProfileActivity)getActivity()).anotherProfileRequested) {
			infoStr = getString(R.string.choose_allergen_level_info_other, AllergyDataManager.getInstance(getActivity()).getUser().getName());
		}
						
		SpannableStringBuilder str = new SpannableStringBuilder(infoStr);
		// The offsets are fixed, so the chosen string must be at least 20 characters long or
		// setSpan throws. For a 30-character string, indices 0–5 get the regular font, 7–18 bold
		// and 20–29 regular, while indices 6 and 19 keep the view's default font.
		str.setSpan(rowCustomTypefaceSpan, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(boldCustomTypefaceSpan, 7, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(new CustomTypefaceSpan("", font), 20, infoStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return str;
	}

	@OnClick({ R.id.forward, R.id.back })
	public void navigate(final View v) {
		final CustomViewPager pager = (CustomViewPager) getActivity().findViewById(R.id.pager);

		if (v.getId() == R.id.forward) {
			if (checkPlayServices()) {
				Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
				getActivity().startService(intent);
			}

			// The dialog is built on the support action bar's themed context, so the host must
			// have set a support action bar, as CreateProfileActivity does with its toolbar.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setTitle("");
			alertDialog.setMessage(getString(R.string.notifications_info));
			// Both buttons save the choice together with the allergens before moving to page 2, so
			// the pager advances only after one of them is pressed.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveNotificationChoice(true);
					dialog.dismiss();
					pager.setCurrentItem(2, true);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveNotificationChoice(false);
					dialog.dismiss();
					pager.setCurrentItem(2, true);
				}
			});

			alertDialog.show();
		} else {
			pager.setCurrentItem(0, true);
		}
	}

	/**
	 * Runs an ActiveAndroid query over all AllergenDB rows, sorted by the name column in ascending
	 * order. Being static, it needs no fragment state.
	 */
	public static List<AllergenDB> loadAllergens() {
		return new Select().from(AllergenDB.class).orderBy("name ASC").execute();
	}

	private void saveNotificationChoice(boolean notificationsEnabled) {
		AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());

		UserDB currentUser = dataManager.getUser();
		currentUser.setNotofications(notificationsEnabled);

		// Keep only the allergens with a level set; if none has one, keep all of them
		List<UserAllergenDB> userAllergens = new ArrayList<>();
		// For levels 0, 2, 0 only the second allergen is kept. For 0, 0, 0 all three are kept,
		// each at level 0.
		boolean allergyChoosen = false;
		for (AllergenDB a : allergens) {
			if (a.getAllergyLevel() > 0) {
				allergyChoosen = true;
			}
		}

		if (allergyChoosen) {
			for (AllergenDB a : allergens) {
				if (a.getAllergyLevel() > 0) {
					userAllergens.add(new UserAllergenDB(0L, a.getAllergenId(), a.getAllergyLevel(), a.getName()));
				}
			}
		} else {
			for (AllergenDB a : allergens) {
				userAllergens.add(new UserAllergenDB(0L, a.getAllergenId(), a.getAllergyLevel(), a.getName()));
			}
		}

		currentUser.setUserAllergens(userAllergens);
		// Passing the user back through setUser hands both the notification choice and the
		// filtered list to the data manager.
		dataManager.setUser(currentUser);
	}

	private boolean checkPlayServices() {
		int REQUEST_CODE_PLAY_SERVICES = 9000;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
		// Any result other than SUCCESS returns false. A resolvable error also shows the
		// platform's error dialog; an unresolvable one is only logged.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(getActivity(), resultCode, REQUEST_CODE_PLAY_SERVICES).show();
			} else {
				Log.i("ChooseAllergensFragment", "This device is not supported.");
			}
			return false;
		}
		return true;
	}
}
