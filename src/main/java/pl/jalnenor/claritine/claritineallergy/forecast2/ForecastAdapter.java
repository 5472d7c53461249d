/*
 * Feeds a ListView with one row per forecast entry, and each row shows a day name, a temperature
 * text and a small weather icon. getView inflates the row layout only when no recycled row is
 * given. It caches the row's three child views in a ViewHolder stored as the row's tag, and
 * bindView then fills them from the entry at that position. The list is kept as passed in and is
 * read directly by getCount, getItem and bindView.
 */
package pl.jalnenor.claritine.claritineallergy.forecast2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.api.model.dto.WeatherForecastItem;

/**
 * This is ListView adapter used to display forecast data.
 *
 */
public class ForecastAdapter extends BaseAdapter {

    public static final String TAG = ForecastAdapter.class.getSimpleName();

    /**
     * Cached child views of one row, so a recycled row skips the three findViewById lookups.
     */
    private class ViewHolder {
        TextView dayName;
        ImageView weatherIcon;
        TextView temperature;
    }

    private final List<WeatherForecastItem> items;
    private final Context context;
    private final LayoutInflater inflater;

    public ForecastAdapter(List<WeatherForecastItem> forecastItems, Context context) {
        this.items = forecastItems;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.weather_forecast_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.dayName = (TextView) v.findViewById(R.id.day_name);
            holder.weatherIcon = (ImageView) v.findViewById(R.id.weather_icon);
            holder.temperature = (TextView) v.findViewById(R.id.weather_temp);
            v.setTag(holder);
        } else {
            // A recycled row carries the ViewHolder that the branch above set as its tag.
            holder = (ViewHolder) v.getTag();
        }

        bindView(v, viewGroup, holder, position);

        return v;
    }

    private void bindView(View v, ViewGroup viewGroup, ViewHolder holder, int position) {
        WeatherForecastItem item = items.get(position);

        holder.dayName.setText(item.getDay());
        holder.temperature.setText(item.getTemperature());
        // The icon is looked up by name at runtime: an icon code c maps to drawable "w_c_small".
        // getIdentifier returns 0 when no drawable has that name, so every code the data can carry
        // needs a matching resource.
        int id = context.getResources().getIdentifier("w_" + item.getWeatherIcon() + "_small", "drawable", context.getPackageName());
        holder.weatherIcon.setImageDrawable(ContextCompat.getDrawable(context, id));
    }
}
