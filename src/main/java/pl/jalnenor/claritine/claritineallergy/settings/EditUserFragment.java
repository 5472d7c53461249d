/*
 * Lets the user edit a stored profile: name, birth year, sex, photo, notification switch,
 * per-allergen levels and the selected city. onCreateView loads the UserDB row and its
 * UserAllergenDB rows for EditUserActivity.userId, fills the widgets and starts a background
 * CityLoadTask that feeds the city autocomplete. A city can be picked from that list or found from
 * the device location through a weather lookup by coordinates; either way it ends up in
 * selectedCity. Nothing is written until the save menu item copies the widget values into user,
 * rewrites the allergen rows, saves the user, switches the selected city in one transaction and
 * finishes the activity.
 */
package pl.jalnenor.claritine.claritineallergy.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.b.a.a.g;
import com.b.a.a.h;
import com.bayer.bhc.Prognozapylenia.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.forecast.CityAdapter;
import pl.jalnenor.claritine.claritineallergy.api.WeatherApiClient;
import pl.jalnenor.claritine.claritineallergy.api.model.openweather.WeatherResponse;
import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.gcm.RegistrationIntentService;
import pl.jalnenor.claritine.claritineallergy.location.LocationCallback;
import pl.jalnenor.claritine.claritineallergy.location.LocationProvider;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.profile.AllergenAdapter;
import pl.jalnenor.claritine.claritineallergy.tools.AppHelper;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Besides the fragment lifecycle, it receives the three a(...) callbacks declared by g and the
 * location result through onLocationReceived.
 */
public class EditUserFragment extends Fragment implements g, LocationCallback {

    @Bind(R.id.profile_image)
    CircleImageView profileImage;
    @Bind(R.id.name_layout)
    RelativeLayout nameLayout;
    @Bind(R.id.profile_background)
    ImageView profileBackground;

    @Bind(R.id.user_name)
    EditText mUserName;
    @Bind(R.id.birthyear_spinner)
    Spinner userBirthYear;

    @Bind(R.id.image_chooser)
    ImageView imageChooser;

    @Bind(R.id.male)
    TextView male;
    @Bind(R.id.female)
    TextView female;


    @Bind(R.id.notification_button)
    Switch notification;

    @Bind(R.id.choose_allergen_level_listview)
    ListView mAllergenLv;

    private AutoCompleteTextView cityInput;
    /**
     * Top-level cities (parentId IS NULL), filled on a background thread by CityLoadTask and read
     * by the autocomplete adapter and click listener, which are only attached after that load
     * finishes.
     */
    private List<CityDB> cities;
    private CityLoadTask cityLoadTask;
    /**
     * City the data manager reports as selected when the view is created; updateSelectedCity
     * clears its flag when another city is saved.
     */
    private CityDB currentCity;
    /**
     * All allergens sorted by name, with the user's stored levels copied onto them; saveUser reads
     * the levels back from these same objects.
     */
    private List<AllergenDB> allergens;
    /**
     * Fallback cityId used when a located city has no stored row or the weather response has no
     * body.
     */
    public static int DEFAULT_CITY_ID = 6695624;

    private ImageView updateButton;
    /**
     * Set in the image callback and copied onto user; it reaches the database only when the save
     * action calls user.save().
     */
    private String imageUrl;
    /**
     * Value returned by imagePicker.c() when a pick starts; handed to a newly built imagePicker in
     * onActivityResult when the old one is gone.
     */
    private String imagePath;

    private UserDB user;
    /**
     * Stays null until the user picks or locates a city; a non-null value makes the save action
     * switch the selected city.
     */
    private CityDB selectedCity;
    private LocationProvider locationHelper;

    private h imagePicker;
    private Activity activity;
    private int lastRequestCode;
    /**
     * Holds SEX_MALE, SEX_FEMALE, or null when the stored user has none and no label was tapped;
     * saved as is.
     */
    private String sex = null;
    private static String SEX_MALE = "male";
    private static String SEX_FEMALE = "female";

    /**
     * Keeps the activity so the image callback can post work to its UI thread.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.d(getClass().getName(), "onAttach: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_user, container, false);
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        // Binding must happen before any @Bind field below is touched.
        ButterKnife.bind(this, rootView);
        // Needed for onOptionsItemSelected to receive the save action.
        setHasOptionsMenu(true);

        locationHelper = new LocationProvider(getActivity(), this);
        updateButton = (ImageView) rootView.findViewById(R.id.navigation_update);

        // The button disables itself until onLocationReceived re-enables it, so taps from it
        // cannot start a second request while one is pending.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationHelper.startLocationUpdates();
                updateButton.setClickable(false);
            }
        });

        AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());

        // Requires a user row for EditUserActivity.userId, because the result is dereferenced
        // right after.
        user = new Select()
                .from(UserDB.class)
                .where("id = ? ", EditUserActivity.userId)
                .executeSingle();

        List<UserAllergenDB> userAllergens = new Select()
                .from(UserAllergenDB.class)
                .where("userId = ? ", EditUserActivity.userId)
                .execute();

        user.setUserAllergens(userAllergens);

        mUserName.setText(user.getName());

        // The name header takes a third of the screen height, e.g. a 1920 px screen gives 640 px.
        ViewGroup.LayoutParams params = nameLayout.getLayoutParams();
        params.height = AppHelper.screenHeight / 3;
        nameLayout.setLayoutParams(params);

        // The same stored path feeds both views: the round photo is decoded at the photo
        // dimension, and the background at inSampleSize 4, a quarter of the width and height and
        // so a sixteenth of the pixels.
        if (user.getImageUrl() != null) {
            if (profileImage != null) {
                profileImage.setImageBitmap(null);
                profileBackground.setImageBitmap(null);
                profileImage.setImageBitmap(AppHelper.decodeSampledBitmap(user.getImageUrl(), (int) getResources().getDimension(R.dimen.user_photo_size), (int) getResources().getDimension(R.dimen.user_photo_size)));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                profileBackground.setImageBitmap(BitmapFactory.decodeFile(user.getImageUrl(), options));
            }
        }

        // One entry per year from 1900 to the current year inclusive, so the spinner index is year
        // minus 1900; a stored 1985 selects index 85.
        List<String> years = new ArrayList<>();
        int thisYear = java.util.Calendar.getInstance()
                .get(java.util.Calendar.YEAR);
        for (int i = 1900; i <= thisYear; i++) {
            years.add(Integer.toString(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.year_spinner_item, years);

        userBirthYear.setAdapter(adapter);

        userBirthYear.setSelection(user.getBirthYear() - 1900);
        sex = user.getSex();

        // performClick runs chooseSex through the bound listener, so colors match the stored
        // value; any non-null value other than SEX_MALE shows as female.
        if (sex != null) {
            if (sex.equals(SEX_MALE)) {
                male.performClick();
            } else {
                female.performClick();
            }
        }
        currentCity = dataManager.getSelectedCity();

        cityInput = (AutoCompleteTextView) rootView.findViewById(R.id.city_autocomplete);
        cityInput.setText(currentCity.getName());
        // Cities are queried off the main thread; until onPostExecute the field has no adapter, so
        // no city can be picked from the list yet.
        cityLoadTask = new CityLoadTask();
        cityLoadTask.execute();

        // The stored state is applied before the listener is attached, so restoring true does not
        // start registration again.
        if (user.isNotofications())
            notification.setChecked(true);

        // Turning the switch on starts registration only when Play services are usable; turning it
        // off just changes the flag saved later.
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (checkPlayServices()) {
                        // Start IntentService to register this application with GCM.
                        Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                        getActivity().startService(intent);
                    }
                }
            }
        });
        allergens = loadAllergens();

        // Copies stored levels onto the loaded allergens by matching allergen id; an allergen with
        // no user row keeps the level it was loaded with.
        for (AllergenDB allergen : allergens) {
            for (UserAllergenDB userAllergen : user.getUserAllergens()) {
                if (allergen.getAllergenId() == userAllergen.getAllergenId()) {
                    allergen.setAllergyLevel(userAllergen.getAllergyLevel());
                    break;
                }
            }
        }

        mAllergenLv.setAdapter(new AllergenAdapter(allergens, getActivity()));

        // On down and up the parent is told not to intercept, so the list handles its own
        // scrolling inside a scrolling parent; the list gets the event directly and the listener
        // always returns true to consume it.
        mAllergenLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean preventPropagation = true;

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                v.onTouchEvent(ev);

                return preventPropagation;

            }
        });
        return rootView;
    }

    /**
     * Shared handler for both labels: the tapped one gets a blue background with white text, the
     * other the reverse, and sex records the choice; nothing is saved here.
     */
    @OnClick({R.id.female, R.id.male})
    public void chooseSex(TextView gender) {
        if (gender.getId() == R.id.male) {
            male.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
            male.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            female.setTextColor(ContextCompat.getColor(getActivity(),R.color.blue));
            female.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
            sex = SEX_MALE;
        }
        else {
            male.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
            female.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            male.setTextColor(ContextCompat.getColor(getActivity(),R.color.blue));
            female.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
            sex = SEX_FEMALE;
        }
    }

    /**
     * Static so it needs no fragment instance; returns every AllergenDB row sorted by name
     * ascending.
     */
    public static List<AllergenDB> loadAllergens() {
        return new Select()
                .from(AllergenDB.class)
                .orderBy("name ASC")
                .execute();
    }

    /**
     * Rebuilds the user's allergen rows from allergens: if any level is above zero only those
     * allergens get rows, otherwise every allergen is written with its level. Levels 0, 2, 0 give
     * one row; levels 0, 0, 0 give three. The notification flag is only set on user here; the
     * caller's user.save() stores it.
     */
    private void saveUser(boolean isNotifications) {

        user.setNotofications(isNotifications);
        List<UserAllergenDB> userAllergenDBs = new ArrayList<>();
        boolean hasAllergy = false;

        for (AllergenDB allergen : allergens) {
            // Once an allergen with a level above zero is seen, hasAllergy stays true for the rest
            // of the loop.
            hasAllergy = allergen.getAllergyLevel() > 0 ? true : hasAllergy;
        }

        if (hasAllergy) {
            for (AllergenDB allergen : allergens) {
                if (allergen.getAllergyLevel() > 0) {
                    userAllergenDBs.add(new UserAllergenDB(user.getId(), allergen.getAllergenId(), allergen.getAllergyLevel(), allergen.getName()));
                }
            }
        } else {
            for (AllergenDB allergen : allergens) {
                userAllergenDBs.add(new UserAllergenDB(user.getId(), allergen.getAllergenId(), allergen.getAllergyLevel(), allergen.getName()));
            }
        }

        user.setUserAllergens(userAllergenDBs);

        // Old rows are deleted first so the new set replaces them rather than adding duplicates.
        new Delete()
                .from(UserAllergenDB.class)
                .where("userId = ?", user.getId())
                .execute();

        for (UserAllergenDB userAllergenDB : user.getUserAllergens()) {
            userAllergenDB.save();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save_user:
                // Widget values go into user before saveUser, and user.save() runs after it so the
                // notification flag set there is stored too.
                user.setName(mUserName.getText().toString());
                // Spinner items are the year strings built in onCreateView, so parsing the
                // selection gives back the year.
                user.setBirthYear(Integer.valueOf((String) userBirthYear.getSelectedItem()));
                user.setSex(sex);
                saveUser(notification.isChecked());
                user.save();

                // Only an active user is pushed to the data manager.
                if (user.isActive())
                    AllergyDataManager.getInstance(getActivity()).setUser(user);

                // With no picked or located city, the current selection is left alone.
                if (selectedCity != null)
                    updateSelectedCity();

                getActivity().finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the selected flag from currentCity to selectedCity inside one ActiveAndroid
     * transaction; if anything throws, it is logged and the transaction ends without being marked
     * successful, so neither change is kept. If both are the same row, clearing and then setting
     * leaves it selected.
     */
    private void updateSelectedCity() {

        ActiveAndroid.beginTransaction();

        try {
            currentCity.setSelected(false);
            currentCity.save();
            selectedCity.setSelected(true);
            selectedCity.save();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    @OnClick(R.id.image_chooser)
    public void chooseImage(View view) {
        showImageSourceDialog();
    }

    /**
     * The tapped entry is matched by its label text to open the camera, open the gallery or just
     * dismiss.
     */
    private void showImageSourceDialog() {
        final CharSequence[] items = {"Aparat", "Galeria", "Anuluj"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.profile_image));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (items[i].equals("Aparat")) {
                    openCamera();
                } else if (items[i].equals("Galeria")) {
                    openGallery();
                } else if (items[i].equals("Anuluj")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Re-enables the update button, then asks the weather service about the received location and
     * maps the returned id to a stored top-level city. On failure the error is only logged and
     * selectedCity keeps its old value.
     */
    @Override
    public void onLocationReceived(Location lastLocation) {
        updateButton.setClickable(true);

        WeatherApiClient.getWeatherService().getWeatherByLocation(lastLocation.getLongitude(), lastLocation.getLatitude(), "metric", "YOUR_OPENWEATHERMAP_API_KEY").enqueue(new Callback<WeatherResponse>() {

            @Override
            public void onResponse(Response<WeatherResponse> response, Retrofit retrofit) {
                if(response.body() != null){
                    Log.d("located city ",response.body().name+" id: "+response.body().id);

                    selectedCity = new Select()
                            .from(CityDB.class)
                            .where("cityId = ?", response.body().id)
                            .executeSingle();

                    // An id with no stored row falls back to DEFAULT_CITY_ID; a child city with a
                    // parentId is replaced by its parent, so the result always comes from the
                    // top-level set that the autocomplete offers.
                    if(selectedCity == null){
                        selectedCity = new Select()
                                .from(CityDB.class)
                                .where("cityId = ?", DEFAULT_CITY_ID)
                                .executeSingle();
                    }
                    else if(selectedCity.getParentId() != null) {
                            selectedCity = new Select()
                                    .from(CityDB.class)
                                    .where("cityId = ?", selectedCity.getParentId())
                                    .executeSingle();
                    }
                }
                else
                {
                    // A response without a body also falls back to DEFAULT_CITY_ID.
                    selectedCity = new Select()
                            .from(CityDB.class)
                            .where("cityId = ?", DEFAULT_CITY_ID)
                            .executeSingle();
                }
                // The dropdown is closed so that setting the text does not leave suggestions open.
                cityInput.setText(selectedCity.getName());
                cityInput.dismissDropDown();
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Cancels the city load and stops location updates so neither calls back into views that no
     * longer exist; both fields are nulled, so a repeated call skips them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (cityLoadTask != null) {
            cityLoadTask.cancel(true);
            cityLoadTask = null;
        }

        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
            locationHelper = null;
        }
    }



    /**
     * Starts a new pick with request code 294 and this fragment as listener, keeping the value
     * from c() in imagePath; any exception is only logged and the dialog simply closes.
     */
    private void openCamera() {
        lastRequestCode = 294;
        imagePicker = new h(this, 294, true);
        imagePicker.a(this);

        try {
            imagePath = imagePicker.c();
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Same as openCamera but with request code 291.
     */
    private void openGallery() {

        lastRequestCode = 291;
        imagePicker = new h(this, 291, true);
        imagePicker.a(this);

        try {
            imagePath = imagePicker.c();
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Stores image.a() as imageUrl and on user, to be saved with the menu action, then shows the
     * file named by image.b() in the round photo, posted to the UI thread through the activity
     * kept in onAttach.
     */
    @Override
    public void a(final com.b.a.a.c image) {
        Log.d(getClass().getName(), "onImageChosen: " + image.a());

        imageUrl = image.a();
        user.setImageUrl(imageUrl);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    profileImage.setImageURI(Uri.parse(new File(image.b()).toString()));
                }
            }
        });

    }

    @Override
    public void a(com.b.a.a.d result) {


    }

    /**
     * Shows s as a long toast, posted to the UI thread.
     */
    @Override
    public void a(final String s) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Only RESULT_OK results are passed on. When imagePicker is null, a new one is built with the
     * returned request code, this fragment as listener and the stored imagePath before
     * a(requestCode, data) receives the result.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getName(), "" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK) {
            if (imagePicker == null) {
                imagePicker = new h(this, requestCode, true);
                imagePicker.a(this);
                imagePicker.a(imagePath);
            }

            imagePicker.a(requestCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    /**
     * Returns true only when Play services report SUCCESS; for a user-resolvable error it shows
     * the library's error dialog with request code 9000, otherwise it logs, and in both cases it
     * returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, 9000).show();
            } else {
                Log.i("", "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    /**
     * Queries top-level cities on a background thread into the shared cities field, then on the
     * main thread attaches a CityAdapter and a click listener that hides the keyboard and records
     * the pick.
     */
    private class CityLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            cities = new Select()
                    .from(CityDB.class)
                    .where("parentId IS NULL")
                    .execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            cityInput.setAdapter(new CityAdapter(getActivity(), R.id.lbl_name, cities));

            cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    //hide keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cityInput.getWindowToken(), 0);

                    Log.i("tag", "" + cities.get(position).getCityId());

                    // The pick is only kept in selectedCity; the database changes when the save
                    // action runs updateSelectedCity.
                    selectedCity = cities.get(position);
                }
            });
        }
    }
}
