/*
 * Lists every allergen alphabetically for the cross-allergen screen. Tapping a row replaces the
 * cross_allergens container with a CrossAllergensFragment for that allergen's id, and the
 * transaction is added to the back stack. The loaded list is kept in a field and also given to the
 * adapter, so a click position indexes the same allergen the row shows.
 */
package pl.jalnenor.claritine.claritineallergy.crossallergens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;

public class SimpleChooseAllergenFragment extends Fragment {

    @Bind(R.id.choose_allergen_level_listview)
    ListView mAllergenLv;

    /**
     * This is the same list instance the adapter displays, so positions from the click listener
     * map directly onto it.
     */
    private List<AllergenDB> allergens;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_choose_allergens_simple, container, false);
        // Binding must happen before mAllergenLv is used below, since the field is null until
        // ButterKnife fills it.
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.cross_allergens_title);

        allergens = loadAllergens();

        mAllergenLv.setAdapter(new ChooseAllergenAdapter(allergens, getActivity()));
        mAllergenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Adding the transaction to the back stack lets Back return to this list instead
                // of leaving the screen.
                ft.addToBackStack(null);

                CrossAllergensFragment fragment = new CrossAllergensFragment();

                Bundle bundle = new Bundle();
                // The key must match the one CrossAllergensFragment reads; the value is the
                // allergen id, not the row position.
                bundle.putInt("allergenId", allergens.get(position).getAllergenId());

                fragment.setArguments(bundle);

                ft.replace(R.id.cross_allergens, fragment);
                ft.commit();
            }
        });

        return rootView;
    }

    /**
     * Static, so it needs no fragment instance; it reads every AllergenDB row sorted by name.
     */
    public static List<AllergenDB> loadAllergens() {
        return new Select().from(AllergenDB.class).orderBy("name ASC").execute();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_mood).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
