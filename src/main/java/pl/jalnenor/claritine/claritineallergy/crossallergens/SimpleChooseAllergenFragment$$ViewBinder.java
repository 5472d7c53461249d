/*
 * ButterKnife binder for SimpleChooseAllergenFragment. bind looks up the required list view by id,
 * fails with the field name if it is missing, and casts it into mAllergenLv. unbind clears the
 * field again.
 */
package pl.jalnenor.claritine.claritineallergy.crossallergens;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.bayer.bhc.Prognozapylenia.R;

public class SimpleChooseAllergenFragment$$ViewBinder<T extends pl.jalnenor.claritine.claritineallergy.crossallergens.SimpleChooseAllergenFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.choose_allergen_level_listview, "field 'mAllergenLv'");
    target.mAllergenLv = finder.castView(view, R.id.choose_allergen_level_listview, "field 'mAllergenLv'");
  }

  @Override public void unbind(T target) {
    target.mAllergenLv = null;
  }
}
