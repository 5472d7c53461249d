/*
 * Binds start_button to mStart with a debounced click that calls start(), and binds user_welcome
 * to userWelcome. unbind nulls both fields. The welcome text gets no listener, because it is only
 * written by the fragment's event handler.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

// ButterKnife view binder for WelcomeFragment.
public class WelcomeFragment$$ViewBinder<T extends WelcomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.start_button, "field 'mStart' and method 'start'");
    target.mStart = finder.castView(view, R.id.start_button, "field 'mStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.start();
      }
    });
    view = finder.findRequiredView(source, R.id.user_welcome, "field 'userWelcome'");
    target.userWelcome = finder.castView(view, R.id.user_welcome, "field 'userWelcome'");
  }

  @Override public void unbind(T target) {
    target.mStart = null;
    target.userWelcome = null;
  }
}
