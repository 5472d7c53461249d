/*
 * Entry page of the profile flow. It shows a start button and, while the rules have not been
 * accepted, a rules dialog. The dialog has no title, fills the width and cannot be cancelled, so
 * only its accept button closes it. Accepting records the choice in AppPreferences, so later
 * visits skip the dialog. The start button moves the CustomViewPager to page 0.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

public class PreProfileFragment extends Fragment {

    @Bind(R.id.start_button)
    TextView mStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_pre_profile, container, false);

        ButterKnife.bind(this, root);

        Tracker.getInstance()
                .trackScreen("Akceptacja warunków", "Akceptacja warunków", "Akceptacja warunków", null, null);

        final AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
        // Checked each time the view is created, so the dialog returns on every visit until accept
        // is tapped.
        if (!appPreferences.isRulesAccepted()) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.app_rules_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            // copyFrom keeps the window's other attributes, and only the width and height are
            // overridden.
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            TextView accept = (TextView) dialog.findViewById(R.id.accept_button);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before the dialog closes, so the rules are not shown
                    // again.
                    appPreferences.setRulesAccepted(true);
                    dialog.dismiss();
                }
            });

            // The back key and taps outside cannot close the dialog; the accept button is the only
            // way out.
            dialog.setCancelable(false);

            dialog.show();
        }

        return root;
    }

    /**
     * Passes false as the second argument, where CreateProfileFragment passes true for its own
     * move.
     */
    @OnClick(R.id.start_button)
    public void start() {
        ((CustomViewPager) getActivity().findViewById(R.id.pager)).moveToPage(0, false);

    }


}
