package pl.jalnenor.claritine.claritineallergy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.gcm.MyGcmListenerService;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.splash.SplashActivity;
import stubs.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' shared part: a device with saved profiles, the app started from its launcher, and a user's taps. */
public final class AppWithProfile {

    private AppWithProfile() {
    }

    /** A new process on a device: the server stand-ins run and the app's process-wide state starts as at load. */
    public static Servers fresh() throws Exception {
        Servers servers = Servers.start();
        for (Class<?> type : new Class<?>[]{AppPreferences.class, AllergyDataManager.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        MainActivity.displayMode = 1;
        return servers;
    }

    /** Saves a profile as the profile flow does, following the given allergens (id and name pairs) at level 2. */
    public static UserDB saveUser(String name, boolean active, Object... allergens) {
        UserDB user = new UserDB();
        user.setName(name);
        user.setBirthYear(1980);
        user.setSex("male");
        user.setActive(active);
        long id = user.save();
        for (int i = 0; i < allergens.length; i += 2) {
            new UserAllergenDB(id, (Integer) allergens[i], 2, (String) allergens[i + 1]).save();
        }
        return user;
    }

    /** Starts SplashActivity with the given intent (null: as the launcher does) and returns the intent it starts next. */
    public static Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The launcher once the profile flow is done (rules accepted, first run finished): MainActivity, loaded. */
    public static ActivityController<MainActivity> startMain() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setRulesAccepted(true);
        prefs.setAppInited(true);
        Intent next = launch(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Host.settle();
        return main;
    }

    /** A new process with the active user "Ala" following the given allergens (id and name pairs), started to MainActivity. */
    public static MainActivity mainWith(Object... allergens) throws Exception {
        fresh();
        saveUser("Ala", true, allergens);
        return startMain().get();
    }

    /** Picks a drawer item as the user does and waits for the screen to be shown. */
    public static void open(MainActivity main, int navId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
    }

    /** Picks a toolbar action. */
    public static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the main looper runs (the bound listeners ignore a second tap until it has). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown fragment of the given type, or null; pages of a screen's pager are searched too. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            if (f != null && f.isAdded() && f.getChildFragmentManager().getFragments() != null) {
                fragments.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** The view of the shown fragment of the given type. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment f = fragment(activity, type);
        if (f == null) {
            throw new AssertionError("no page " + type.getSimpleName());
        }
        return f.getView();
    }

    /** The row of the profile list (R.id.users_layout) within the given view that shows the name. */
    public static View row(View screen, String name) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.users_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The text of the view with the given id in row i of the list. */
    public static String rowText(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** Picks the single city that the typed text offers, from the drop-down, as the user does. */
    public static void chooseCity(MainActivity main, String typed) {
        final AutoCompleteTextView input = (AutoCompleteTextView) main.findViewById(R.id.city_autocomplete);
        assertTrue(Host.waitFor(() -> input.getAdapter() != null));
        input.requestFocus();
        input.setText(typed);
        assertTrue(Host.waitFor(() -> input.getAdapter().getCount() == 1));
        input.showDropDown();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        popup.getListView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        popup.getListView().layout(0, 0, 720, 400);
        assertTrue(popup.performItemClick(0));
        Host.settle();
    }

    /** Turns GPS on and makes the device report the given place after a tap on the screen's locate button. */
    public static void locate(Activity screen, double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(screen.findViewById(R.id.navigation_update));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        Host.settle();
    }

    /** The id of the one city marked selected. */
    public static int selectedCityId() {
        assertEquals(1, new Select().from(CityDB.class).where("selected = ?", true).count());
        return AllergyDataManager.getInstance(RuntimeEnvironment.getApplication()).getSelectedCity().getCityId();
    }

    /** Delivers a push (key and value pairs) as Play services does. */
    public static void push(String... data) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
        i.putExtra("from", "1234567890");
        for (int k = 0; k < data.length; k += 2) {
            i.putExtra(data[k], data[k + 1]);
        }
        Robolectric.buildService(MyGcmListenerService.class, i).create().startCommand(0, 1);
    }

    /** Waits for the shown dialog that holds the view and returns it. */
    public static Dialog dialogWith(int viewId) {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d.findViewById(viewId));
        return d;
    }

    /** A small PNG, as a camera or gallery would give. */
    public static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
