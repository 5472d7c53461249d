/*
 * Binds ChooseCurrentUserFragment's user-list container and add-profile button from the inflated
 * layout, and sends debounced clicks on the button to createAnotherProfile; unbind clears both
 * fields.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

public class ChooseCurrentUserFragment$$ViewBinder<T extends ChooseCurrentUserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids must exist in the layout, since findRequiredView fails with the quoted description
    // otherwise.
    view = finder.findRequiredView(source, R.id.users_layout, "field 'll'");
    target.ll = finder.castView(view, R.id.users_layout, "field 'll'");
    view = finder.findRequiredView(source, R.id.create_additional_profile_button, "field 'mImageButton' and method 'createAnotherProfile'");
    target.mImageButton = finder.castView(view, R.id.create_additional_profile_button, "field 'mImageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createAnotherProfile();
      }
    });
  }

  /**
   * Clearing the fields stops the fragment from referencing its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.ll = null;
    target.mImageButton = null;
  }
}
