package pl.jalnenor.claritine.claritineallergy.crossallergens;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;

/**
 * Plain list adapter that shows allergen names for the user to pick from, using one inflated row
 * layout with a single cached TextView per row.
 */
public class ChooseAllergenAdapter extends BaseAdapter {
    public static final String TAG = ChooseAllergenAdapter.class.getSimpleName();
    private final List<AllergenDB> allergens;
    private final Context context;

    private ArrayList<Integer> selectedIds;

    private final LayoutInflater inflater;

    public ChooseAllergenAdapter(List<AllergenDB> allergens, Context context) {
        this.allergens = allergens;
        this.context = context;

        this.inflater = LayoutInflater.from(this.context);

        this.selectedIds = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return allergens.size();
    }

    @Override
    public Object getItem(int position) {
        return allergens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from getId, while the click handler in SimpleChooseAllergenFragment
        // reads getAllergenId from the list by position rather than using this id.
        return allergens.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // New rows are inflated and their name view cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.allergen_choose_list_item_simple, parent, false);

            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.allergen_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(convertView, parent, holder, position);

        return convertView;
    }

    private void bindView(View view, ViewGroup parent, final ViewHolder holder, int position) {
        final AllergenDB allergen = allergens.get(position);

        // Any exception while reading or setting the name is logged, and the row keeps whatever
        // text it already showed, which on a recycled row is the previous allergen's name.
        try {
            holder.nameView.setText(allergen.getName());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private class ViewHolder {
        TextView nameView;
    }
}
