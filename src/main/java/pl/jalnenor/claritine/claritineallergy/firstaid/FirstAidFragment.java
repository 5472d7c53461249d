/*
 * Shows the first-aid page, a fixed bundled HTML asset, in a WebView with a progress bar covering
 * the load. onCreateView binds the views, titles the host toolbar, reports a screen view and hides
 * the arrow row. Its WebView client keeps links inside the view and swaps the bar for the page 350
 * ms after each load finishes. onPrepareOptionsMenu hides one item of the host menu.
 */
package pl.jalnenor.claritine.claritineallergy.firstaid;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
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
import com.c.a.tracking.Tracker;

public class FirstAidFragment extends Fragment {

    private ProgressBar progressBar;
    private WebView webView;

    @Bind(R.id.navigation_layout) LinearLayout ll;
    @Bind(R.id.back) TextView back;
    @Bind(R.id.forward) TextView forward;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_html, container, false);
        // Fills ll, back and forward; it must run before ll is used below.
        ButterKnife.bind(this, rootView);

        // Looked up in the host activity, which must have a toolbar containing a toolbar_title
        // TextView, otherwise the cast or the setText call fails.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        Tracker.getInstance().trackScreen("Pierwsza pomoc","Pierwsza pomoc","Pierwsza pomoc",null,null);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.first_aid));
        ll.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) rootView.findViewById(R.id.knowledge_base_wv);
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Loading the url here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.d("utils ", progressBar.getVisibility() + " " + webView.getVisibility());
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 350);
            }

        });
        webView.loadUrl("file:///android_asset/5_wstrzas_anafilaktyczny.html");
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null if the menu lacks action_mood, so this fragment relies on the host
        // menu providing that item.
        menu.findItem(R.id.action_mood).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
