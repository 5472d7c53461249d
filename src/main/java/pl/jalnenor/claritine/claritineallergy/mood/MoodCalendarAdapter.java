/*
 * Feeds the mood calendar grid one cell for each CalendarDay in the list it is given, in the order
 * populateCalendar built them. getView inflates a cell only when no recycled view is passed in,
 * keeping the found child views in a ViewHolder stored as the view's tag. bindView then sets the
 * day text, today marker and mood icon for that position. The list is held by reference, and item
 * ids are just positions.
 */
package pl.jalnenor.claritine.claritineallergy.mood;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.List;

public class MoodCalendarAdapter extends BaseAdapter {

    public static final String TAG = MoodCalendarAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private final Context context;
    private List<CalendarDay> items;

    public MoodCalendarAdapter(final List<CalendarDay> items, final Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        final View itemView;
        // A recycled view reuses the ViewHolder from its tag, so findViewById runs once per
        // inflated cell.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.mood_calendar_list_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.dayText = (TextView) itemView.findViewById(R.id.day_value);
            viewHolder.todayMarker = (ImageView) itemView.findViewById(R.id.today);
            viewHolder.moodMarker = (ImageView) itemView.findViewById(R.id.mood_marker);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }

        bindView(itemView, parent, viewHolder, position);

        return itemView;
    }

    /**
     * Each mood branch sets both the image and the visibility, so a recycled cell never keeps an
     * earlier cell's mood marker. A good mood wins if both flags are set, and a cell with neither
     * has its marker removed from layout. Any exception while binding is logged with its message
     * and the cell is left as far as it got.
     */
    private void bindView(final View itemView, final ViewGroup parent, final ViewHolder viewHolder, final int position) {

        final CalendarDay calendarDay = items.get(position);

        try {
            viewHolder.dayText.setText(calendarDay.getDayText());
            if (calendarDay.isToday()) {
                viewHolder.todayMarker.setVisibility(View.VISIBLE);
                viewHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                viewHolder.todayMarker.setVisibility(View.INVISIBLE);
                viewHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            if (calendarDay.isGoodMood()) {
                viewHolder.moodMarker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mood_good));
                viewHolder.moodMarker.setVisibility(View.VISIBLE);
            } else if (calendarDay.isBadMood()) {
                viewHolder.moodMarker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mood_bad));
                viewHolder.moodMarker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.moodMarker.setImageDrawable(null);
                viewHolder.moodMarker.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Child views of one cell, found once when the cell is inflated.
     */
    private class ViewHolder {

        TextView dayText;
        ImageView todayMarker;
        ImageView moodMarker;
    }
}
