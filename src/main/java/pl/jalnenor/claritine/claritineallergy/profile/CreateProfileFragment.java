/*
 * Form page where a new profile gets a name, birth year, sex and optional photo, written into the
 * current UserDB from AllergyDataManager before the pager moves to page 1. A forward tap checks
 * the form with isFormValid and then calls saveProfile. A SkipProfileNameEvent from EventBus saves
 * an anonymous profile without that check. Photo selection creates an h with a request code, and
 * onActivityResult passes results to it. Its callback a(c) stores the returned image URL on the
 * user and shows the image. imagePath is kept across recreation through the saved state. Both save
 * paths need onCreateView to have loaded user.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.b.a.a.d;
import com.b.a.a.g;
import com.b.a.a.h;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.events.SkipProfileNameEvent;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

public class CreateProfileFragment extends Fragment implements g {

    /**
     * These are the values written by setSex, chosen in chooseSex.
     */
    private static String maleValue = "male";
    private static String femaleValue = "female";

    @Bind(R.id.male)
    TextView male;

    @Bind(R.id.female)
    TextView female;

    @Bind(R.id.back)
    TextView back;

    @Bind(R.id.forward)
    TextView forward;

    @Bind(R.id.user_name)
    EditText userName;

    @Bind(R.id.birthyear_spinner)
    Spinner userBirthYear;

    @Bind(R.id.image_chooser)
    ImageView imageChooser;

    @Bind(R.id.profile_image)
    CircleImageView profileImage;

    @Bind(R.id.sext_tv)
    TextView sexLabel;

    /**
     * Stays null until male or female is tapped; isFormValid rejects null, but the skip event
     * saves it as it is.
     */
    private String selectedSex = null;

    /**
     * Loaded in onCreateView; onEvent, saveProfile and the image callback all use it, so they must
     * come after the view exists.
     */
    private UserDB user;

    /**
     * Created when a photo source is picked. It is null again after the fragment is recreated,
     * until onActivityResult rebuilds it.
     */
    private h imagePicker;

    private int requestCode;

    /**
     * Value returned by imagePicker.c(), saved in onSaveInstanceState, read back in onCreateView
     * and given to a rebuilt picker in onActivityResult.
     */
    private String imagePath;

    private String imageUrl;


    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts from onStart to onStop, so events reach this fragment only while it
        // is started.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(SkipProfileNameEvent event) {

        // Bypasses isFormValid: a placeholder birth year falls back to 1900 in saveProfile, and
        // sex may still be null.
        user.setAnonymous(true);
        userName.setText("Anonimowy"); // saveProfile reads the name from the field

        saveProfile();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so the image callback can post view updates with runOnUiThread.
        this.activity = activity;
        Log.d(getClass().getName(), "onAttach: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_create_profile, container, false);
        // Restores the path saved before a recreation, which may have happened while an external
        // chooser was open.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }

        ButterKnife.bind(this, root);

        Tracker.getInstance()
                .trackScreen("Tworzenie profilu", "Tworzenie profilu", "Tworzenie profilu", null, null);

        // This is the first form page, so there is nothing to go back to.
        back.setVisibility(View.INVISIBLE);

        // Casts the host to CreateProfileActivity; a different host activity would throw here.
        if (((CreateProfileActivity) getActivity()).addingProfile
                || ((CreateProfileActivity) getActivity()).anotherProfileRequested) {
            sexLabel.setText(R.string.select_sex_additional);
        }

        ArrayList<String> years = new ArrayList<>();

        // The list runs from 1900 to the current year, so index 80 holds "1980" before the insert
        // below.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 1900; i <= currentYear; i++) {
            years.add(Integer.toString(i));
        }
        // Placeholder entry inserted before 1980, selected by default
        years.add(80, getString(R.string.birthyear));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.year_spinner_item, years);

        userBirthYear.setAdapter(adapter);

        // Index 80 is now the placeholder, which isFormValid rejects by position.
        userBirthYear.setSelection(80);

        user = AllergyDataManager.getInstance(getActivity()).getUser();

        return root;
    }

    @OnClick({R.id.male, R.id.female})
    public void chooseSex(TextView view) {
        // The tapped option gets a blue background and white text, and the other gets the reverse
        // colours.
        if (view.getId() == R.id.male) {
            male.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            male.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            female.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            female.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            selectedSex = maleValue;
        } else {
            male.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            female.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            male.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            female.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            selectedSex = femaleValue;
        }
    }

    @OnClick(R.id.forward)
    public void chooseAllergens(View view) {
        if (isFormValid()) {
            saveProfile();
        } else {
            // The dialog takes its theme from the support action bar, so the host must be an
            // AppCompatActivity with an action bar.
            AlertDialog.Builder builder = new AlertDialog.Builder(((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
            AlertDialog errorDialog = builder.create();
            errorDialog.setTitle(getString(R.string.error_title));
            errorDialog.setMessage(getString(R.string.profile_data_error));
            errorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            errorDialog.show();
        }
    }

    /**
     * Writes the form into user, hands it to AllergyDataManager and moves the pager to page 1.
     */
    private void saveProfile() {
        user.setName(userName.getText().toString());
        try {
            // Example: "1985" is stored as 1985. The placeholder text fails Integer.valueOf and
            // the catch stores 1900.
            user.setBirthYear(Integer.valueOf((String) userBirthYear.getSelectedItem()));
        } catch (Exception e) {
            user.setBirthYear(1900);
        }
        user.setSex(selectedSex);

        AllergyDataManager.getInstance(getActivity()).setUser(user);

        ((CustomViewPager) getActivity().findViewById(R.id.pager)).moveToPage(1, true);
    }

    @OnClick(R.id.image_chooser)
    public void chooseImage(View view) {
        showImageSourceDialog();
    }

    /**
     * StringUtils.isEmpty only rejects null or empty text, so a name of spaces passes. The
     * placeholder year is caught by its position check, not by the text check.
     */
    private boolean isFormValid() {
        return !org.apache.commons.lang3.StringUtils.isEmpty(userName.getText()) &&
                !org.apache.commons.lang3.StringUtils.isEmpty(userBirthYear.getSelectedItem().toString()) &&
                selectedSex != null &&
                userBirthYear.getSelectedItemPosition() != 80;
    }

    private void showImageSourceDialog() {
        // The click handler matches on these labels, so any change to them must be made in both
        // places.
        final CharSequence[] options = { "Aparat", "Galeria", "Anuluj"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.profile_image));

        builder.setItems(options, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("Aparat")) {
                    takePhoto();
                } else if (options[which].equals("Galeria")) {
                    pickFromGallery();
                } else if (options[which].equals("Anuluj")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Same as pickFromGallery except for the request code. On an exception, imagePath keeps its
     * earlier value.
     */
    private void takePhoto() {
        requestCode = 294;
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

    private void pickFromGallery() {
        requestCode = 291;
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

    @Override
    public void a(final com.b.a.a.c chosenImage) {
        Log.d(getClass().getName(), "onImageChosen: " + chosenImage.a());

        imageUrl = chosenImage.a();
        user.setImageUrl(imageUrl);

        // The view update is posted to the UI thread, whichever thread delivers this callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(chosenImage != null) {
                    profileImage.setImageURI(Uri.parse(new File(chosenImage.b()).toString()));
                }
            }

        });

    }

    @Override
    public void a(String s) {

    }

    @Override
    public void a(d images) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getName(), "" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            // Recreate the picker if the fragment was rebuilt while the chooser was open
            if(imagePicker == null) {
                imagePicker = new h(this, requestCode, true);
                imagePicker.a(this);
                // Gives the rebuilt h the path restored from the saved state.
                imagePicker.a(imagePath);
            }
            imagePicker.a(requestCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView after the fragment is recreated.
        outState.putString("imagePath", imagePath);
    }

    private Activity activity;
}
