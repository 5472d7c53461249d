package pl.jalnenor.claritine.claritineallergy.forecast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bayer.bhc.Prognozapylenia.R;

import com.activeandroid.query.Select;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;

import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.splash.SplashActivity;
import stubs.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saves a profile as the profile flow does and starts the app from its launcher to MainActivity. */
public final class AppWithProfile {

    private AppWithProfile() {
    }

    /** Saves an active user "Ala" following the given allergens (id and name pairs) and marks the first run done. */
    public static void save(Object... allergens) throws Exception {
        Servers.start();
        UserDB user = new UserDB();
        user.setName("Ala");
        user.setBirthYear(1990);
        user.setSex("K");
        user.setActive(true);
        long id = user.save();
        for (int i = 0; i < allergens.length; i += 2) {
            new UserAllergenDB(id, (Integer) allergens[i], 2, (String) allergens[i + 1]).save();
        }
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAppInited(true);
    }

    /** Starts the launcher activity and follows it to MainActivity. */
    public static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.settle();
        return main;
    }

    /** Picks a drawer item as the user does and waits for the screen to be shown. */
    public static void open(MainActivity main, int navId) {
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The text of the view with the given id in row i of the list. */
    public static String rowText(ListView list, int i, int id) {
        return ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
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

    /** Turns GPS on and makes the device report the given place after a tap on the locate button. */
    public static void locate(MainActivity main, double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.navigation_update).performClick();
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
}
