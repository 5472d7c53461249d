/*
 * Menu of four info entries, each opening HtmlContentActivity with the clicked view's id passed as
 * the "resourceId" extra. When the host MainActivity holds a detail id from "1" to "4", the
 * matching entry is clicked automatically once its listener is in place. The detail id is then
 * cleared so the jump happens only once. For example, detail id "3" clicks claritine3, which
 * starts HtmlContentActivity with resourceId set to R.id.claritine3.
 */
package pl.jalnenor.claritine.claritineallergy.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import pl.jalnenor.claritine.claritineallergy.knowledgebase.HtmlActivity;
import pl.jalnenor.claritine.claritineallergy.knowledgebase.HtmlContentActivity;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

public class ClaritineAllergyFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.claritine_allergy);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_claritine_allergy, container, false);


        // All four entries share one onClick, which tells them apart only by the view id.
        rootView.findViewById(R.id.claritine1).setOnClickListener(this);
        rootView.findViewById(R.id.claritine2).setOnClickListener(this);
        rootView.findViewById(R.id.claritine3).setOnClickListener(this);
        rootView.findViewById(R.id.claritine4).setOnClickListener(this);

        Tracker.getInstance().trackScreen("Claritine Allergy", "Claritine Allergy","Claritine Allergy", null, null);

        // This must run after the listeners are set, because performClick on a view without a
        // listener does nothing.
        autoSelectAllergen(rootView);

        return rootView;
    }

    private void autoSelectAllergen(ViewGroup rootView) {
        // The host activity must be a MainActivity, since the cast is made without a check.
        if (((MainActivity) getActivity()).getDetailId() != null) {
            switch (((MainActivity) getActivity()).getDetailId()) {
                case "1":
                    rootView.findViewById(R.id.claritine1).performClick(); break;
                case "2":
                    rootView.findViewById(R.id.claritine2).performClick(); break;
                case "3":
                    rootView.findViewById(R.id.claritine3).performClick(); break;
                case "4":
                    rootView.findViewById(R.id.claritine4).performClick(); break;
            }
        }
        ((MainActivity) getActivity()).setDetailId(null);
    }

    @Override
    public void onClick(View v) {
        // The static field is always set to claritine1, whichever entry was clicked; the clicked
        // entry itself travels in the intent extra.
        HtmlActivity.resourceId = R.id.claritine1;

        Intent i = new Intent(getActivity(), HtmlContentActivity.class);
        i.putExtra("resourceId", v.getId());

        startActivity(i);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The activity's menu must contain action_mood, because findItem's result is used without
        // a null check.
        menu.findItem(R.id.action_mood).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
