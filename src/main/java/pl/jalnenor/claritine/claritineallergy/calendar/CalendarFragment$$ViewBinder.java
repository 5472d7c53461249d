/*
 * Connects a CalendarFragment to its inflated layout. bind looks up each required view by resource
 * id in the source, casts it to the type of the matching target field and stores it there. unbind
 * sets all of those fields back to null. The two allergen-filter labels and their two tick views
 * also get click listeners that forward to onMyAllergensClick or onAllAllergensClick. bind must
 * run before the fragment touches any of these fields, and after unbind they are null again.
 */
package pl.jalnenor.claritine.claritineallergy.calendar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bayer.bhc.Prognozapylenia.R;

/**
 * T is bounded by CalendarFragment so the fields can be assigned directly. That works because this
 * class sits in the same package and the fragment's fields are package-private.
 */
public class CalendarFragment$$ViewBinder<T extends CalendarFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is missing from source, and the quoted text names the field
   * or method that needed the view, so the failure points at it. castView likewise fails when the
   * view is not of the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_photo, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.user_photo, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.allergy_level_tv, "field 'allergyLevelTextView'");
    target.allergyLevelTextView = finder.castView(view, R.id.allergy_level_tv, "field 'allergyLevelTextView'");
    view = finder.findRequiredView(source, R.id.chart1, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.chart1, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.calendar_spinner, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.calendar_spinner, "field 'mSpinner'");
    view = finder.findRequiredView(source, R.id.decade1, "field 'mDecade1'");
    target.mDecade1 = finder.castView(view, R.id.decade1, "field 'mDecade1'");
    view = finder.findRequiredView(source, R.id.decade1_img, "field 'mDecade1Img'");
    target.mDecade1Img = finder.castView(view, R.id.decade1_img, "field 'mDecade1Img'");
    view = finder.findRequiredView(source, R.id.decade1_tv, "field 'mDecade1TV'");
    target.mDecade1TV = finder.castView(view, R.id.decade1_tv, "field 'mDecade1TV'");
    view = finder.findRequiredView(source, R.id.decade2, "field 'mDecade2'");
    target.mDecade2 = finder.castView(view, R.id.decade2, "field 'mDecade2'");
    view = finder.findRequiredView(source, R.id.decade2_img, "field 'mDecade2Img'");
    target.mDecade2Img = finder.castView(view, R.id.decade2_img, "field 'mDecade2Img'");
    view = finder.findRequiredView(source, R.id.decade2_tv, "field 'mDecade2TV'");
    target.mDecade2TV = finder.castView(view, R.id.decade2_tv, "field 'mDecade2TV'");
    view = finder.findRequiredView(source, R.id.decade3, "field 'mDecade3'");
    target.mDecade3 = finder.castView(view, R.id.decade3, "field 'mDecade3'");
    view = finder.findRequiredView(source, R.id.decade3_img, "field 'mDecade3Img'");
    target.mDecade3Img = finder.castView(view, R.id.decade3_img, "field 'mDecade3Img'");
    view = finder.findRequiredView(source, R.id.decade3_tv, "field 'mDecade3TV'");
    target.mDecade3TV = finder.castView(view, R.id.decade3_tv, "field 'mDecade3TV'");
    view = finder.findRequiredView(source, R.id.no_pollen, "field 'mNoPollen'");
    target.mNoPollen = finder.castView(view, R.id.no_pollen, "field 'mNoPollen'");
    // The same view both fills mMyAllergens and triggers onMyAllergensClick, hence the combined
    // description in the lookup text.
    view = finder.findRequiredView(source, R.id.my_allergens, "field 'mMyAllergens' and method 'onMyAllergensClick'");
    target.mMyAllergens = finder.castView(view, R.id.my_allergens, "field 'mMyAllergens'");
    // DebouncingOnClickListener passes a click on to doClick only when it is not still handling a
    // recent one, so rapid taps do not run the handler repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onMyAllergensClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.my_allergens_tick, "field 'mMyAllergensTick' and method 'onMyAllergensClick'");
    // The tick field is declared as a plain View, so it is stored without a cast.
    target.mMyAllergensTick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onMyAllergensClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.all_allergens, "field 'mAllAllergens' and method 'onAllAllergensClick'");
    target.mAllAllergens = finder.castView(view, R.id.all_allergens, "field 'mAllAllergens'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onAllAllergensClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.all_allergens_tick, "field 'mAllAllergensTick' and method 'onAllAllergensClick'");
    target.mAllAllergensTick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onAllAllergensClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.calendar_allergens, "field 'allergensList'");
    target.allergensList = finder.castView(view, R.id.calendar_allergens, "field 'allergensList'");
    view = finder.findRequiredView(source, R.id.where_to_buy_button, "field 'buyButton'");
    target.buyButton = finder.castView(view, R.id.where_to_buy_button, "field 'buyButton'");
  }

  /**
   * Nulls every field that bind set, so the fragment holds no references to a destroyed view
   * hierarchy. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mUserName = null;
    target.profileImage = null;
    target.allergyLevelTextView = null;
    target.mChart = null;
    target.mSpinner = null;
    target.mDecade1 = null;
    target.mDecade1Img = null;
    target.mDecade1TV = null;
    target.mDecade2 = null;
    target.mDecade2Img = null;
    target.mDecade2TV = null;
    target.mDecade3 = null;
    target.mDecade3Img = null;
    target.mDecade3TV = null;
    target.mNoPollen = null;
    target.mMyAllergens = null;
    target.mMyAllergensTick = null;
    target.mAllAllergens = null;
    target.mAllAllergensTick = null;
    target.allergensList = null;
    target.buyButton = null;
  }
}
