/*
 * Application start-up: ActiveAndroid is initialized, seed data is loaded, c.a is called with a
 * new a_2, and Open Sans Regular is made the default Calligraphy font. The screen is then
 * measured, and its pixel size, its dp size, its density and a device description string are
 * stored in AppHelper's static fields.
 */
package pl.jalnenor.claritine.claritineallergy;

import a.a.a.a.c;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.a.a.a_2;
import com.activeandroid.ActiveAndroid;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.AnalyticsApplication;

import pl.jalnenor.claritine.claritineallergy.tools.AppHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ClaritineAllergyApp extends AnalyticsApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // ActiveAndroid has to be initialized before anything uses its models, so it must stay
        // ahead of SeedData.load.
        ActiveAndroid.initialize(this);
        pl.jalnenor.claritine.claritineallergy.database.SeedData.load(this);

        c.a(this, new a_2());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Open_Sans/OpenSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // getPackageInfo declares NameNotFoundException. Any failure here is only printed, and the
        // AppHelper fields keep their previous values.
        try {
            Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            // Diagnostic string saved as AppHelper.deviceInfo, e.g. "android model X
            // /9/1.2.34/1080x1920:dpi:3.0".
            String info = "android model " + android.os.Build.MODEL + " /" + android.os.Build.VERSION.RELEASE + "/" + pInfo.versionName + "." + pInfo.versionCode + "/" + dm.widthPixels + "x" + dm.heightPixels + ":dpi:" + dm.density;

            // Converts pixels to dp by dividing by density. For example, 1080 px at density 3.0
            // gives a width of 360 dp.
            float density = getResources().getDisplayMetrics().density;
            float dpHeight = dm.heightPixels / density;
            float dpWidth = dm.widthPixels / density;
            Log.d("ClaritineAllergyApp", "dpWidth:" + dpWidth + " dpHeight:" + dpHeight);

            // These assignments come after every lookup has succeeded, so the fields are either
            // all updated or none are.
            AppHelper.density = density;
            AppHelper.deviceInfo = info;
            AppHelper.screenScaleWidth = dpWidth;
            AppHelper.screenScaleHeight = dpHeight;
            AppHelper.screenHeight = dm.heightPixels;
            AppHelper.screenWidth = dm.widthPixels;
            Log.d("ClaritineAllergyApp", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
