/*
 * Wires CreateProfileFragment's fields and click handlers to its inflated layout. bind looks up
 * each view by id in the source, casts it to the field's type and assigns it. It also attaches
 * debounced click listeners for the male and female toggles, the forward button and the image
 * chooser. A required view that the layout lacks makes bind fail, and the quoted description
 * strings name the field or method in that error. unbind sets every field that bind assigned back
 * to null.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

import de.hdodenhof.circleimageview.CircleImageView;

// ButterKnife view binder for CreateProfileFragment.
public class CreateProfileFragment$$ViewBinder<T extends CreateProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run after the layout is inflated; CreateProfileFragment calls ButterKnife.bind on its
   * root view in onCreateView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.male, "field 'male' and method 'chooseSex'");
    target.male = finder.castView(view, R.id.male, "field 'male'");
    // DebouncingOnClickListener drops clicks that follow too closely on the previous one, so a
    // double tap is not delivered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Both the male and the female views call chooseSex with the clicked view cast to
        // TextView, and chooseSex tells them apart by id.
        target.chooseSex(finder.<TextView>castParam(p0, "doClick", 0, "chooseSex", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.female, "field 'female' and method 'chooseSex'");
    target.female = finder.castView(view, R.id.female, "field 'female'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseSex(finder.<TextView>castParam(p0, "doClick", 0, "chooseSex", 0));
      }
    });
    // The back view is only assigned here and gets no click handler.
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.forward, "field 'forward' and method 'chooseAllergens'");
    target.forward = finder.castView(view, R.id.forward, "field 'forward'");
    // A debounced forward tap runs chooseAllergens, which validates the form and saves the
    // profile.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseAllergens(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.birthyear_spinner, "field 'userBirthYear'");
    target.userBirthYear = finder.castView(view, R.id.birthyear_spinner, "field 'userBirthYear'");
    view = finder.findRequiredView(source, R.id.image_chooser, "field 'imageChooser' and method 'chooseImage'");
    target.imageChooser = finder.castView(view, R.id.image_chooser, "field 'imageChooser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseImage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profile_image, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.sext_tv, "field 'sexLabel'");
    target.sexLabel = finder.castView(view, R.id.sext_tv, "field 'sexLabel'");
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.male = null;
    target.female = null;
    target.back = null;
    target.forward = null;
    target.userName = null;
    target.userBirthYear = null;
    target.imageChooser = null;
    target.profileImage = null;
    target.sexLabel = null;
  }
}
