/*
 * Lists city records for a text-completion view and narrows them as the user types. The adapter
 * hands objects to ArrayAdapter, whose clear and add modify that list in place, while
 * originalItems keeps a copy of the full list. The filter always searches that copy and then
 * refills the shown list with the matches.
 */
package pl.jalnenor.claritine.claritineallergy.forecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.CityDB;

public class CityAdapter extends ArrayAdapter<CityDB> {

    Context context;
    int layoutResourceId;

    List<CityDB> originalItems;
    List<CityDB> filteredItems;
    List<CityDB> objects;

    public CityAdapter(Context context, int layoutResourceId, List<CityDB> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.objects = objects;

        // Copied so that clearing the shown list during filtering does not lose the full set of
        // cities.
        this.originalItems = new ArrayList<CityDB>(objects);
        this.filteredItems = new ArrayList<CityDB>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.weather_city_list_item, parent, false);
        }
        // objects is the same list handed to the superclass, so after filtering it holds only the
        // matches.
        CityDB object = objects.get(position);
        if(object != null) {
            TextView lbl_name = (TextView) row.findViewById(R.id.lbl_name);
            if(lbl_name != null)
                lbl_name.setText(object.getName());
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((CityDB)(resultValue)).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint leaves results empty with count 0, so publishResults changes
            // nothing.
            if(constraint != null) {
                // A new list for each pass, as publishResults may still be reading the previous one.
                filteredItems = new ArrayList<CityDB>();
                for(CityDB item : originalItems) {
                    // Case-insensitive prefix match: typing "gd" keeps Gdansk and Gdynia but not
                    // Bydgoszcz.
                    if(item.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                        filteredItems.add(item);
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<CityDB> filteredList = (ArrayList<CityDB>) results.values;
            // With no matches the previous list stays on screen; only a non-empty result replaces
            // it.
            if(results != null && results.count > 0) {
                clear();
                for(int i = 0; i < filteredList.size(); i++) {
                    add(filteredList.get(i));
                    notifyDataSetChanged();
                }
            }
        }
    };
}
