/*
 * Maps the six wizard positions to new fragment instances: name, allergens, additional profile,
 * location, welcome and intro. FragmentStatePagerAdapter can discard off-screen pages and rebuild
 * them later through getItem.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import pl.jalnenor.claritine.claritineallergy.location.LocationFragment;

class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    public ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
            // Any position outside 0–5 falls back to the profile-name page.
            default:
                return new CreateProfileFragment();
            case 1:
                return new ChooseAllergensFragment();
            case 2:
                return new CreateAdditionalProfileFragment();
            case 3:
                return new LocationFragment();
            case 4:
                return new WelcomeFragment();
            case 5:
                return new PreProfileFragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the positions 0–5 that CreateProfilePagerFragment selects and styles.
        return 6;
    }
}
