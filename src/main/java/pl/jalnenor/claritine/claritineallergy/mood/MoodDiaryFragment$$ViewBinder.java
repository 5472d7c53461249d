/*
 * Connects MoodDiaryFragment's @Bind fields to views in its inflated layout and clears them again.
 * bind looks each view up by id through the ButterKnife finder and casts it to the field's type;
 * badMoodLayout and goodMoodLayout are plain View fields and are assigned without a cast.
 * ButterKnife.bind in onCreateView leads here, so every field is set before populateCalendar uses
 * it, and unbind sets them all back to null.
 */
package pl.jalnenor.claritine.claritineallergy.mood;

import android.view.View;

import butterknife.ButterKnife;

import com.bayer.bhc.Prognozapylenia.R;

public class MoodDiaryFragment$$ViewBinder<T extends pl.jalnenor.claritine.claritineallergy.mood.MoodDiaryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each pair finds a required view, failing with the quoted field description when the id is
    // absent, then casts it.
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_photo, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.user_photo, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.calendar, "field 'calendar'");
    target.calendar = finder.castView(view, R.id.calendar, "field 'calendar'");
    view = finder.findRequiredView(source, R.id.mood_month_spinner, "field 'moodSpinner'");
    target.moodSpinner = finder.castView(view, R.id.mood_month_spinner, "field 'moodSpinner'");
    view = finder.findRequiredView(source, R.id.mood_layout, "field 'moodLayout'");
    target.moodLayout = finder.castView(view, R.id.mood_layout, "field 'moodLayout'");
    view = finder.findRequiredView(source, R.id.bad_mood_layout, "field 'badMoodLayout'");
    target.badMoodLayout = view;
    view = finder.findRequiredView(source, R.id.good_mood_layout, "field 'goodMoodLayout'");
    target.goodMoodLayout = view;
    view = finder.findRequiredView(source, R.id.all_counter, "field 'allCounter'");
    target.allCounter = finder.castView(view, R.id.all_counter, "field 'allCounter'");
    view = finder.findRequiredView(source, R.id.good_mood_days_num, "field 'goodMoodCounter'");
    target.goodMoodCounter = finder.castView(view, R.id.good_mood_days_num, "field 'goodMoodCounter'");
    view = finder.findRequiredView(source, R.id.bad_mood_days_num, "field 'badMoodCounter'");
    target.badMoodCounter = finder.castView(view, R.id.bad_mood_days_num, "field 'badMoodCounter'");
    view = finder.findRequiredView(source, R.id.no_mood_days_num, "field 'noMoodCounter'");
    target.noMoodCounter = finder.castView(view, R.id.no_mood_days_num, "field 'noMoodCounter'");
  }

  /**
   * Nulls the same eleven fields that bind set, so the fragment stops holding those views; any use
   * of them afterwards meets null.
   */
  @Override
  public void unbind(T target) {
    target.mUserName = null;
    target.profileImage = null;
    target.calendar = null;
    target.moodSpinner = null;
    target.moodLayout = null;
    target.badMoodLayout = null;
    target.goodMoodLayout = null;
    target.allCounter = null;
    target.goodMoodCounter = null;
    target.badMoodCounter = null;
    target.noMoodCounter = null;
  }
}
