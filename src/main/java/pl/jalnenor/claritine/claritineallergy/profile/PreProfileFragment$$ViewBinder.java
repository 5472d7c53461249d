/*
 * Binds start_button to mStart and sends its debounced clicks to start(); unbind clears the field
 * again.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

// ButterKnife view binder for PreProfileFragment.
public class PreProfileFragment$$ViewBinder<T extends PreProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.start_button, "field 'mStart' and method 'start'");
    target.mStart = finder.castView(view, R.id.start_button, "field 'mStart'");
    // Debouncing drops a rapid second tap, so start() runs only once for it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.start();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mStart = null;
  }
}
