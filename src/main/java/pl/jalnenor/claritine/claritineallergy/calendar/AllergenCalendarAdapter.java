/*
 * List adapter for the allergen legend of a calendar chart, one row per allergen with its name, a
 * coloured circle and a tick mark. Each row is inflated once and its views are cached in a
 * ViewHolder stored as the row's tag. On every bind all three views are reset from the current
 * allergen, because recycled rows still show the previous allergen. Allergens missing from the
 * calendar are greyed, and tapping their circle only shows an info dialog. For the other
 * allergens, tapping the circle toggles the tick and the allergen's checked flag, then posts an
 * event with the allergen id on the default EventBus.
 */
package pl.jalnenor.claritine.claritineallergy.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.events.AllergenAddedEvent;
import pl.jalnenor.claritine.claritineallergy.events.AllergenRemovedEvent;
import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;

public class AllergenCalendarAdapter extends BaseAdapter {
    public static final String TAG = AllergenCalendarAdapter.class.getSimpleName();
    /**
     * The caller's list is used as it stands: the constructor sets the checked flag on its
     * elements, and every bind reads that flag back from them.
     */
    private final List<AllergenDB> allergens;
    private final Context context;

    private final LayoutInflater inflater;

    public AllergenCalendarAdapter(List<AllergenDB> allergens, Context context) {
        this.allergens = allergens;
        this.context = context;

        inflater = LayoutInflater.from(this.context);
        // Every allergen starts checked when the list is built; later redraws of a row keep what
        // the user ticked.
        for (AllergenDB allergen : allergens) {
            allergen.setChecked(true);
        }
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
        // Row ids are allergen ids, not list positions.
        return allergens.get(position).getAllergenId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once; recycled rows get the cached holder back from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.allergen_calendar_list_item, parent, false);

            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.allergen_name);
            holder.chartStatusView = (CircleImageView) convertView.findViewById(R.id.allergen_chart_status);
            holder.tickView = (TextView) convertView.findViewById(R.id.allergen_tick);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so colours, text and click listeners never
        // carry over from the allergen the row showed before.
        bindView(convertView, parent, holder, position);

        return convertView;
    }

    private void bindView(View view, ViewGroup parent, final ViewHolder holder, int position) {
        final AllergenDB allergen = allergens.get(position);

        holder.nameView.setText(allergen.getName());

        // Both branches set the text colour, the circle drawable, the tick text and size, and the
        // click listener, so a recycled row is fully overwritten whichever state it had.
        if (!allergen.isPresentInCalendar()) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.grey_day));
            holder.chartStatusView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.grey_day)));
            // An asterisk at 18 dp marks an allergen absent from the calendar, while the tick for
            // present ones is drawn at 12 dp.
            holder.tickView.setText("\u2217");
            holder.tickView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);

            holder.chartStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the context is an AppCompatActivity, as the dialog builder needs a
                    // themed context from it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(((AppCompatActivity) context).getSupportActionBar().getThemedContext());

                    AlertDialog dialog = builder.create();

                    dialog.setTitle(context.getString(R.string.info_title));
                    dialog.setMessage(context.getString(R.string.allergen_missing_from_calendar));

                    // The single neutral button only dismisses the dialog, and nothing in the
                    // adapter changes.
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            });
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            // The chart colour is used directly as a colour int, so the circle matches the
            // allergen's colour on the chart.
            holder.chartStatusView.setImageDrawable(new ColorDrawable(allergen.getChartColor()));
            holder.tickView.setText("\u2713");
            holder.tickView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

            holder.chartStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle decides from the text shown, not from the checked flag, so the
                    // two must agree. For example, a row showing a tick is cleared, its flag set
                    // to false, and an event with its id posted.
                    if (holder.tickView.getText().toString().equals("\u2713")) {
                        holder.tickView.setText("");
                        allergen.setChecked(false);

                        EventBus.getDefault().post(new AllergenAddedEvent(allergen.getAllergenId()));
                    } else {
                        holder.tickView.setText("\u2713");
                        allergen.setChecked(true);

                        EventBus.getDefault().post(new AllergenRemovedEvent(allergen.getAllergenId()));
                    }


                }
            });
        }

        // The tick follows the checked flag, so an unticked allergen stays unticked when its row
        // is redrawn.
        if (allergen.isChecked() && allergen.isPresentInCalendar()) {
            holder.tickView.setText("\u2713");
        } else if (!allergen.isChecked() && allergen.isPresentInCalendar()) {
            holder.tickView.setText("");
        }
    }

    private class ViewHolder {
        TextView nameView;
        CircleImageView chartStatusView;
        TextView tickView;
    }
}
