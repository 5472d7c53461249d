/*
 * Shows a list of AllergenDB rows, each with a name and three star images that set an allergy
 * level from 0 to 3 on that row's object. getView inflates the row layout only when no recycled
 * view is offered and caches its child views in a holder kept as the view's tag. bindView then
 * puts the name in place, attaches fresh click listeners for the three stars and paints the stars
 * from the allergen's current level. Taps change the level through setAllergyLevel on the objects
 * of the list handed to the constructor, so the caller reads its choices back from that same list.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;

public class AllergenAdapter extends BaseAdapter {

    /**
     * Tag passed to Log.e when binding a row throws.
     */
    public static final String logTag = AllergenAdapter.class.getSimpleName();

    /**
     * Backing list: getCount, getItem, getItemId and bindView all index it by position, so
     * positions must stay between 0 and size - 1.
     */
    private final List<AllergenDB> allergens;

    private final Context context;

    private final LayoutInflater inflater;


    private ArrayList<Integer> selectedItems;

    /**
     * The inflater is built once here from the context and reused for every new row view.
     */
    public AllergenAdapter(List<AllergenDB> allergens, Context context) {
        this.allergens = allergens;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectedItems = new ArrayList<>();

    }

    @Override
    public int getCount() {
        return allergens.size();
    }

    @Override
    public Object getItem(int i) {
        return allergens.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the allergen's own id rather than its position.
        return allergens.get(i).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AllergenViewHolder holder;
        // A null view means there is nothing to recycle, so a row is inflated and its children are
        // looked up once; recycled views skip the findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.allergen_choose_list_item,
                    viewGroup, false);
            holder = new AllergenViewHolder();

            holder.nameView = (TextView) view.findViewById(R.id.allergen_name);
            holder.level1Button = (ImageView) view.findViewById(R.id.allergen_level1);
            holder.level2Button = (ImageView) view.findViewById(R.id.allergen_level2);
            holder.level3Button = (ImageView) view.findViewById(R.id.allergen_level3);


            // Storing the holder as the tag lets the else branch recover it from a recycled view.
            view.setTag(holder);
        } else {
            holder = (AllergenViewHolder) view.getTag();
        }

        bindView(view, viewGroup, holder, position);

        return view;
    }

    /**
     * Listeners are set again on every bind because a recycled row would otherwise keep listeners
     * that point at the allergen it showed before.
     */
    private void bindView(View view, ViewGroup parent, final AllergenViewHolder holder, int position) {

        final AllergenDB allergen = allergens.get(position);

        try {
            holder.nameView.setText(allergen.getName());
            // First star toggles between level 0 and 1, or drops a higher level back to 1
            holder.level1Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Trace: level 0 goes to 1, level 2 or 3 goes to 1, and level 1 goes to 0.
                    // Stars two and three are cleared afterwards in every case, so at most the
                    // first star stays lit.
                    if (allergen.getAllergyLevel() == 0) {
                        ((ImageView) v).setImageResource(R.drawable.star_plus);
                        allergen.setAllergyLevel(1);
                    } else if (allergen.getAllergyLevel() == 2 || allergen.getAllergyLevel() == 3) {
                        holder.level1Button.setImageResource(R.drawable.star_plus);
                        allergen.setAllergyLevel(1);
                    } else {
                        holder.level1Button.setImageResource(R.drawable.star_minus);
                        allergen.setAllergyLevel(0);
                    }
                    holder.level2Button.setImageResource(R.drawable.star_minus);
                    holder.level3Button.setImageResource(R.drawable.star_minus);
                }
            });
            // Always sets level 2, whatever the previous level was, so a tap here also lowers a
            // level of 3.
            holder.level2Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.level1Button.setImageResource(R.drawable.star_plus);
                    holder.level2Button.setImageResource(R.drawable.star_plus);
                    holder.level3Button.setImageResource(R.drawable.star_minus);
                    allergen.setAllergyLevel(2);
                }
            });
            holder.level3Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.level1Button.setImageResource(R.drawable.star_plus);
                    holder.level2Button.setImageResource(R.drawable.star_plus);
                    holder.level3Button.setImageResource(R.drawable.star_plus);
                    allergen.setAllergyLevel(3);
                }
            });


            // Paints the stars from the stored level so a recycled row shows this allergen's
            // state. A level outside 0 to 3 leaves the images as the recycled view had them.
            if (allergen.getAllergyLevel() == 0) {
                holder.level1Button.setImageResource(R.drawable.star_minus);
                holder.level2Button.setImageResource(R.drawable.star_minus);
                holder.level3Button.setImageResource(R.drawable.star_minus);
            } else if (allergen.getAllergyLevel() == 1) {
                holder.level1Button.setImageResource(R.drawable.star_plus);
                holder.level2Button.setImageResource(R.drawable.star_minus);
                holder.level3Button.setImageResource(R.drawable.star_minus);
            } else if (allergen.getAllergyLevel() == 2) {
                holder.level1Button.setImageResource(R.drawable.star_plus);
                holder.level2Button.setImageResource(R.drawable.star_plus);
                holder.level3Button.setImageResource(R.drawable.star_minus);
            } else if (allergen.getAllergyLevel() == 3) {
                holder.level1Button.setImageResource(R.drawable.star_plus);
                holder.level2Button.setImageResource(R.drawable.star_plus);
                holder.level3Button.setImageResource(R.drawable.star_plus);
            }


        } catch (Exception ex) {
            // Any failure while binding is only logged, and the row keeps whatever it already
            // showed.
            Log.e(logTag, ex.getMessage());
        }


    }

    /**
     * Caches one row's name text and its three star images so that recycled views need no new
     * lookups.
     */
    private class AllergenViewHolder {
        TextView nameView;
        ImageView level1Button;
        ImageView level2Button;
        ImageView level3Button;
    }



}
