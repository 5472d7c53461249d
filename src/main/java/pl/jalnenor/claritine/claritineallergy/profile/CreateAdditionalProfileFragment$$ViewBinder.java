/*
 * Attaches CreateAdditionalProfileFragment's three views from its layout and wires each one to a
 * debounced click handler, so the fragment's handlers can fire only after bind has run. unbind
 * drops those references again.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

/**
 * Binds back, forward and the add-profile button; back and forward share navigate, which
 * tells them apart by view id.
 */
public class CreateAdditionalProfileFragment$$ViewBinder<T extends CreateAdditionalProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if an id is not in source, so the layout
    // must define all three ids.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'navigate'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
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
    view = finder.findRequiredView(source, R.id.create_additional_profile_button, "field 'mImageButton' and method 'createAnotherProfile'");
    target.mImageButton = finder.castView(view, R.id.create_additional_profile_button, "field 'mImageButton'");
    // createAnotherProfile saves the profile and resets the pager, and debouncing keeps a quick
    // double tap from running it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createAnotherProfile();
      }
    });
  }

  @Override public void unbind(T target) {
    target.back = null;
    target.forward = null;
    target.mImageButton = null;
  }
}
