/*
 * Binds HtmlFragment's arrow row and its back and forward TextViews as required views. Clicks on
 * both arrows are routed to the fragment's navigate method through debouncing listeners. unbind
 * clears the three fields, while the listeners stay attached to the views.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

public class HtmlFragment$$ViewBinder<T extends HtmlFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_layout, "field 'll'");
    target.ll = finder.castView(view, R.id.navigation_layout, "field 'll'");
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'navigate'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // The debouncing listener ignores repeated clicks that arrive before the main thread
    // re-enables it, so a fast double tap calls navigate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.navigate(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.forward, "field 'forward' and method 'navigate'");
    target.forward = finder.castView(view, R.id.forward, "field 'forward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.navigate(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.ll = null;
    target.back = null;
    target.forward = null;
  }
}
