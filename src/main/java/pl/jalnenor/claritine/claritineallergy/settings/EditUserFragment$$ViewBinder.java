/*
 * Connects the fragment's layout views to EditUserFragment: bind looks up each required view by id
 * in source, casts it into the matching field, and sets debounced click listeners that call
 * chooseImage for the image chooser and chooseSex for the male and female labels. unbind sets
 * every field back to null. bind has to run before onCreateView reads any bound field, and the
 * fields are not usable after unbind.
 */
package pl.jalnenor.claritine.claritineallergy.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

/**
 * Generic over T so subclasses of EditUserFragment bind the same way; the fragment's fields are
 * package-visible so they can be assigned from here.
 */
public class EditUserFragment$$ViewBinder<T extends EditUserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profile_image, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.name_layout, "field 'nameLayout'");
    target.nameLayout = finder.castView(view, R.id.name_layout, "field 'nameLayout'");
    view = finder.findRequiredView(source, R.id.profile_background, "field 'profileBackground'");
    target.profileBackground = finder.castView(view, R.id.profile_background, "field 'profileBackground'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.birthyear_spinner, "field 'userBirthYear'");
    target.userBirthYear = finder.castView(view, R.id.birthyear_spinner, "field 'userBirthYear'");
    view = finder.findRequiredView(source, R.id.image_chooser, "field 'imageChooser' and method 'chooseImage'");
    target.imageChooser = finder.castView(view, R.id.image_chooser, "field 'imageChooser'");
    // DebouncingOnClickListener ignores a second click that arrives in quick succession, so a
    // double tap opens the source dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.chooseImage(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.male, "field 'male' and method 'chooseSex'");
    target.male = finder.castView(view, R.id.male, "field 'male'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        // castParam checks that the clicked view is a TextView before passing it on; chooseSex
        // then compares its id to tell male from female.
        target.chooseSex(
          finder.<TextView>castParam(clickedView, "doClick", 0, "chooseSex", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.female, "field 'female' and method 'chooseSex'");
    target.female = finder.castView(view, R.id.female, "field 'female'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.chooseSex(
          finder.<TextView>castParam(clickedView, "doClick", 0, "chooseSex", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.notification_button, "field 'notification'");
    target.notification = finder.castView(view, R.id.notification_button, "field 'notification'");
    view = finder.findRequiredView(source, R.id.choose_allergen_level_listview, "field 'mAllergenLv'");
    target.mAllergenLv = finder.castView(view, R.id.choose_allergen_level_listview, "field 'mAllergenLv'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.profileImage = null;
    target.nameLayout = null;
    target.profileBackground = null;
    target.mUserName = null;
    target.userBirthYear = null;
    target.imageChooser = null;
    target.male = null;
    target.female = null;
    target.notification = null;
    target.mAllergenLv = null;
  }
}
