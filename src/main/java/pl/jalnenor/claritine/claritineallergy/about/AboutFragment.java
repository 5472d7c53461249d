/*
 * Shows the about page from a bundled HTML asset in a WebView, keeping the WebView hidden behind a
 * progress bar until the page finishes loading. onCreateView binds the views, sets the activity
 * toolbar title and installs a WebViewClient whose callbacks later swap the two views' visibility.
 * Link taps go to other apps instead of loading in place, and the options menu is trimmed in
 * onPrepareOptionsMenu.
 */
package pl.jalnenor.claritine.claritineallergy.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bayer.bhc.Prognozapylenia.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    @Bind(R.id.navigation_layout)
    LinearLayout ll;
    @Bind(R.id.back)
    TextView back;
    @Bind(R.id.forward)
    TextView forward;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment is not asked to prepare the menu, so onPrepareOptionsMenu
        // below would never run.
        setHasOptionsMenu(true);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_html, container, false);
        // Fills the @Bind fields from the inflated view; it must come before ll is used just
        // below.
        ButterKnife.bind(this, v);

        ((TextView) getActivity().findViewById(R.id.toolbar).findViewById(R.id.toolbar_title))
                .setText(getString(R.string.about_app));
        ll.setVisibility(View.GONE);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) v.findViewById(R.id.knowledge_base_wv);
        webView.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("test", url);
                if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                // Returning true for every URL keeps the WebView from navigating itself: links
                // starting with http (https included) open through ACTION_VIEW, and other schemes
                // are simply not followed.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("utils ", progressBar.getVisibility() + " " + webView.getVisibility());
                // Posts the swap through a Handler on the calling thread's looper, so it runs
                // after the current callback returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 1);
            }
        });

        webView.loadUrl("file:///android_asset/o_aplikacji.html");

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the mood action item each time the menu is prepared while this fragment is
        // showing.
        menu.findItem(R.id.action_mood).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


}
