/*
 * Feeds a list of Forecast objects to an Android list view, one row per forecast. Each row shows
 * the allergen name, a five-step concentration scale and a trend icon. getView inflates a row or
 * reuses a recycled one, caching its child views in a ViewHolder stored as the view's tag.
 * bindView then fills that holder from the forecast at the row's position. The list is kept by
 * reference, not copied, so every call reads its current contents.
 */
package pl.jalnenor.claritine.claritineallergy.forecast;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.api.model.bayer.Forecast;

/**
 * Adapter for the forecast
 */

public class AllergenForecastAdapter extends BaseAdapter {

    public static final String TAG = AllergenForecastAdapter.class.getSimpleName();

    /**
     * The caller's list, read directly by getCount, getItem, getItemId and bindView.
     */
    private final List<Forecast> forecasts;
    private final Context context;
    private final LayoutInflater inflater;

    public AllergenForecastAdapter (final List<Forecast> forecasts, final Context context) {
        this.forecasts = forecasts;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return forecasts.size();
    }

    @Override
    public Object getItem(int position) {
        return forecasts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from Forecast.getId(). hasStableIds is not overridden, so it keeps
        // BaseAdapter's default of false.
        return forecasts.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A null view means there is no recycled row. In that case a new one is inflated and its
        // child views are looked up once into a holder. A recycled row brings its holder back
        // through the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.allergen_forecast_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.allergen_name);
            holder.indicator1 = (ImageView) view.findViewById(R.id.allergen_indicator1);
            holder.indicator2 = (ImageView) view.findViewById(R.id.allergen_indicator2);
            holder.indicator3 = (ImageView) view.findViewById(R.id.allergen_indicator3);
            holder.indicator4 = (ImageView) view.findViewById(R.id.allergen_indicator4);
            holder.indicator5 = (ImageView) view.findViewById(R.id.allergen_indicator5);
            holder.trendView = (ImageView) view.findViewById(R.id.allergen_trend);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindView(view, parent, holder, position);
        return view;
    }

    private void bindView (View view, ViewGroup parent, ViewHolder holder, int position) {
        final Forecast forecast = forecasts.get(position);

        try {

            // Name
            holder.nameView.setText(forecast.getAllergenName());

            // Every indicator is reset to off first because recycled rows keep their old images.
            // Without the reset, cases 1 to 4 would leave higher dots lit: a row reused from level
            // 4 for level 2 would still show dots 3 and 4 as on.
            holder.indicator1.setImageResource(R.drawable.allergen_off);
            holder.indicator2.setImageResource(R.drawable.allergen_off);
            holder.indicator3.setImageResource(R.drawable.allergen_off);
            holder.indicator4.setImageResource(R.drawable.allergen_off);
            holder.indicator5.setImageResource(R.drawable.allergen_off);

            // A concentration of N turns on the first N indicators. For example, 3 lights dots 1
            // to 3 and leaves 4 and 5 off. Any value outside 1 to 5, such as 0 or 7, leaves all
            // five off.
            switch (forecast.getConcentration()) {
                case 1:holder.indicator1.setImageResource(R.drawable.allergen_on);
                    break;
                case 2: holder.indicator1.setImageResource(R.drawable.allergen_on);
                    holder.indicator2.setImageResource(R.drawable.allergen_on);
                    break;
                case 3: holder.indicator1.setImageResource(R.drawable.allergen_on);
                    holder.indicator2.setImageResource(R.drawable.allergen_on);
                    holder.indicator3.setImageResource(R.drawable.allergen_on);
                    break;
                case 4: holder.indicator1.setImageResource(R.drawable.allergen_on);
                    holder.indicator2.setImageResource(R.drawable.allergen_on);
                    holder.indicator3.setImageResource(R.drawable.allergen_on);
                    holder.indicator4.setImageResource(R.drawable.allergen_on);
                    break;
                case 5: holder.indicator1.setImageResource(R.drawable.allergen_on);
                    holder.indicator2.setImageResource(R.drawable.allergen_on);
                    holder.indicator3.setImageResource(R.drawable.allergen_on);
                    holder.indicator4.setImageResource(R.drawable.allergen_on);
                    holder.indicator5.setImageResource(R.drawable.allergen_on);
                    break;
                default: holder.indicator1.setImageResource(R.drawable.allergen_off);
                    holder.indicator2.setImageResource(R.drawable.allergen_off);
                    holder.indicator3.setImageResource(R.drawable.allergen_off);
                    holder.indicator4.setImageResource(R.drawable.allergen_off);
                    holder.indicator5.setImageResource(R.drawable.allergen_off);
                    break;
            }

            // Trend codes map to icons as follows: 1 is no change, 2 a decrease, 3 a big decrease,
            // 4 an increase, 5 a big increase and 6 end of season. Any other code is shown as no
            // change.
            switch (forecast.getTrend()) {
                case 1: holder.trendView.setImageResource(R.drawable.allergen_no_change_big);
                    break;
                case 2: holder.trendView.setImageResource(R.drawable.allergen_decrease_big);
                    break;
                case 3: holder.trendView.setImageResource(R.drawable.allergen_big_decrease_big);
                    break;
                case 4: holder.trendView.setImageResource(R.drawable.allergen_increase_big);
                    break;
                case 5: holder.trendView.setImageResource(R.drawable.allergen_big_increase_big);
                    break;
                case 6: holder.trendView.setImageResource(R.drawable.allergen_end_season_big);
                    break;
                default: holder.trendView.setImageResource(R.drawable.allergen_no_change_big);
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Holds the row's child views so each rebind skips the findViewById lookups. It is created
     * only in getView when a row is first inflated.
     */
    private class ViewHolder {
        TextView nameView;
        ImageView indicator1;
        ImageView indicator2;
        ImageView indicator3;
        ImageView indicator4;
        ImageView indicator5;
        ImageView trendView;
    }
}
