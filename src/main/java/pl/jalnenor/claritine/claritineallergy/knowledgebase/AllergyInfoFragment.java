/*
 * Builds one of two tappable lists of knowledge-base entries, picked by the static
 * HtmlActivity.resourceId, and sets the toolbar title and a tracked screen name to match. Every
 * entry is routed to onClick, which opens HtmlContentActivity with the tapped view's id as the
 * resourceId extra. After inflating, performPendingClick reads the static secondLevel and
 * thirdLevel strings from HtmlActivity and simulates a tap on the matching entry, so a preselected
 * page opens directly. It then clears thirdLevel so that preselection is applied once.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

/**
 * Acts as its own click listener, so every entry view shares one handler that tells entries apart
 * only by view id.
 */
public class AllergyInfoFragment extends Fragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The title view lives in the host activity's toolbar, not in this fragment's layout, so
		// the activity must already have its content view set when this runs.
		TextView title = (TextView) getActivity().findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);

		ViewGroup v = null;

		// Needed so that onPrepareOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);

		// Only the two listed ids produce a layout; for any other value v stays null.
		switch (HtmlActivity.resourceId) {

		case R.id.allergy_info:

			title.setText(R.string.allergy_info_title);

            Tracker.getInstance().trackScreen("Podstawowe informacje o alergii", "Podstawowe informacje o alergii", "Podstawowe informacje o alergii", null, null);

			v = (ViewGroup) inflater.inflate(
					R.layout.list_allergy_info_html, container, false);

			// These three ids are the ones HtmlPagerFragment maps to pages 0 to 2, so adding an
			// entry means adding it in both places.
			v.findViewById(R.id.what_is_allergy_tv)
					.setOnClickListener(this);
			v.findViewById(R.id.how_to_cure_allergy_tv)
					.setOnClickListener(this);
			v.findViewById(R.id.allergy_types_tv)
					.setOnClickListener(this);

			break;

		case R.id.allergens:

			title.setText(R.string.allergens);

            Tracker.getInstance().trackScreen("Co nas uczula?", "Co nas uczula?", "Co nas uczula?", null, null);

			v = (ViewGroup) inflater.inflate(
					R.layout.list_allergns_html, container, false);

			// Each allergenN view id matches page N-1 of the allergen pager, e.g. allergen5 opens
			// page index 4.
			v.findViewById(R.id.allergen1).setOnClickListener(this);
			v.findViewById(R.id.allergen2).setOnClickListener(this);
			v.findViewById(R.id.allergen3).setOnClickListener(this);
			v.findViewById(R.id.allergen4).setOnClickListener(this);
			v.findViewById(R.id.allergen5).setOnClickListener(this);
			v.findViewById(R.id.allergen6).setOnClickListener(this);
			v.findViewById(R.id.allergen7).setOnClickListener(this);
			v.findViewById(R.id.allergen8).setOnClickListener(this);
			v.findViewById(R.id.allergen9).setOnClickListener(this);
			v.findViewById(R.id.allergen10).setOnClickListener(this);
			v.findViewById(R.id.allergen11).setOnClickListener(this);
			v.findViewById(R.id.allergen12).setOnClickListener(this);
			v.findViewById(R.id.allergen13).setOnClickListener(this);
			v.findViewById(R.id.allergen14).setOnClickListener(this);
			v.findViewById(R.id.allergen15).setOnClickListener(this);
			v.findViewById(R.id.allergen16).setOnClickListener(this);
			v.findViewById(R.id.allergen17).setOnClickListener(this);
			v.findViewById(R.id.allergen18).setOnClickListener(this);

			break;
		}

		// Runs after the listeners are set, because performClick only reaches onClick if a
		// listener is attached.
		performPendingClick(v);

		return v;
	}

	// Opens the entry preselected in HtmlActivity, then clears the pending entry.
	private void performPendingClick(ViewGroup v) {
		// Both levels are needed; if either is null nothing is clicked and nothing is cleared.
		if (HtmlActivity.thirdLevel != null && HtmlActivity.secondLevel != null) {

			// secondLevel "1" selects the basic-info list, e.g. thirdLevel "2" taps
			// how_to_cure_allergy_tv; a thirdLevel outside 1 to 3 is ignored.
			if (HtmlActivity.secondLevel.equals("1")) {
				switch (HtmlActivity.thirdLevel) {
				case "1":
					v.findViewById(R.id.what_is_allergy_tv)
							.performClick();
					break;
				case "2":
					v.findViewById(R.id.how_to_cure_allergy_tv)
							.performClick();
					break;
				case "3":
					v.findViewById(R.id.allergy_types_tv)
							.performClick();
					break;

				default:
					break;
				}
			}

			// secondLevel "2" selects the allergen list, where thirdLevel "N" taps allergenN for N
			// from 1 to 18, e.g. "7" taps allergen7.
			if (HtmlActivity.secondLevel.equals("2")) {
				switch (HtmlActivity.thirdLevel) {
				case "1":
					v.findViewById(R.id.allergen1)
							.performClick();
					break;
				case "2":
					v.findViewById(R.id.allergen2)
							.performClick();
					break;
				case "3":
					v.findViewById(R.id.allergen3)
							.performClick();
					break;
				case "4":
					v.findViewById(R.id.allergen4)
							.performClick();
					break;
				case "5":
					v.findViewById(R.id.allergen5)
							.performClick();
					break;
				case "6":
					v.findViewById(R.id.allergen6)
							.performClick();
					break;
				case "7":
					v.findViewById(R.id.allergen7)
							.performClick();
					break;
				case "8":
					v.findViewById(R.id.allergen8)
							.performClick();
					break;
				case "9":
					v.findViewById(R.id.allergen9)
							.performClick();
					break;
				case "10":
					v.findViewById(R.id.allergen10)
							.performClick();
					break;
				case "11":
					v.findViewById(R.id.allergen11)
							.performClick();
					break;
				case "12":
					v.findViewById(R.id.allergen12)
							.performClick();
					break;
				case "13":
					v.findViewById(R.id.allergen13)
							.performClick();
					break;
				case "14":
					v.findViewById(R.id.allergen14)
							.performClick();
					break;
				case "15":
					v.findViewById(R.id.allergen15)
							.performClick();
					break;
				case "16":
					v.findViewById(R.id.allergen16)
							.performClick();
					break;
				case "17":
					v.findViewById(R.id.allergen17)
							.performClick();
					break;
				case "18":
					v.findViewById(R.id.allergen18)
							.performClick();
					break;

				default:
					break;
				}
			}

			// Only thirdLevel is reset; without this, each recreation of the view would reopen the
			// same page again.
			HtmlActivity.thirdLevel = null;
		}
	}

	@Override
	public void onClick(View v) {
		Intent htmlViewer = new Intent(getActivity(),
				HtmlContentActivity.class);

		// The clicked view's id is the only data passed on; it identifies both the list and the
		// entry within it.
		htmlViewer.putExtra("resourceId", v.getId());

		startActivity(htmlViewer);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides the mood action while this list is shown; the super call is made only when that
		// item exists.
		if (menu != null && menu.findItem(R.id.action_mood) != null) {
			menu.findItem(R.id.action_mood).setVisible(false);
			super.onPrepareOptionsMenu(menu);
		}
	}
}
