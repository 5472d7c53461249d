/*
 * Binds FirstAidFragment's three view fields from a root view. Each id is looked up as a required
 * view, which fails with the given field description if it is absent, and is then cast into its
 * field. unbind clears the same three fields so the fragment stops holding the views.
 */
package pl.jalnenor.claritine.claritineallergy.firstaid;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bayer.bhc.Prognozapylenia.R;

public class FirstAidFragment$$ViewBinder<T extends FirstAidFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_layout, "field 'll'");
    target.ll = finder.castView(view, R.id.navigation_layout, "field 'll'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.forward, "field 'forward'");
    target.forward = finder.castView(view, R.id.forward, "field 'forward'");
  }

  @Override public void unbind(T target) {
    target.ll = null;
    target.back = null;
    target.forward = null;
  }
}
