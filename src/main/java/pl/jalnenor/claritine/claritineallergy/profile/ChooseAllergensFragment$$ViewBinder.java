/*
 * Connects ChooseAllergensFragment to its inflated layout. bind looks up four views by id, stores
 * them in the fragment's package-visible fields and sends clicks on back and forward to the
 * fragment's navigate. unbind clears those fields again.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

public class ChooseAllergensFragment$$ViewBinder<T extends ChooseAllergensFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so the
    // layout must define every id looked up here.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'navigate'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // The debouncing listener suppresses rapid repeat taps, which helps keep a double tap on
    // forward from opening two notification dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.forward, "field 'forward' and method 'navigate'");
    target.forward = finder.castView(view, R.id.forward, "field 'forward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.choose_allergen_level_listview, "field 'mAllergenLv'");
    target.mAllergenLv = finder.castView(view, R.id.choose_allergen_level_listview, "field 'mAllergenLv'");
    view = finder.findRequiredView(source, R.id.choose_allergen_level_info, "field 'chooseAllergenLevelInfo'");
    target.chooseAllergenLevelInfo = finder.castView(view, R.id.choose_allergen_level_info, "field 'chooseAllergenLevelInfo'");
  }

  /**
   * Nulling the fields stops the fragment from keeping references to its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.forward = null;
    target.mAllergenLv = null;
    target.chooseAllergenLevelInfo = null;
  }
}
