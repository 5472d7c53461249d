/*
 * Resolves a page name, then drives one WebView load for it. onCreateView reads the name and picks
 * per-page toolbar and tracking work from a long chain of branches. It then starts the asset load
 * with a progress bar covering the WebView and marks the outermost pages of three page ranges with
 * off arrow icons. navigate, wired to both arrows, moves the host's pager one step. The WebView,
 * progress bar and bound views are fields shared by onCreateView, the WebView client and navigate.
 */
package pl.jalnenor.claritine.claritineallergy.knowledgebase;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

/**
 * Shows one bundled HTML asset named by fileName, which the caller must set, or pass in the
 * arguments under FILE_NAME, before the view is created. It also sets the title, reports a
 * tracking call and controls the arrow state for that page.
 */
public class HtmlFragment extends Fragment {

    /**
     * Argument key read in onCreateView; a value stored under it takes priority over the fileName
     * field.
     */
    public static final String FILE_NAME = "fileName";

    /**
     * Set directly by HtmlActivity; onCreateView may overwrite it from the arguments.
     */
    public String fileName;

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Bound by ButterKnife; the binder also routes clicks on back and forward to navigate.
     */
    @Bind(R.id.navigation_layout) LinearLayout ll;
    @Bind(R.id.back) TextView back;
    @Bind(R.id.forward) TextView forward;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_html, container, false);
        ButterKnife.bind(this, rootView);
        // Arguments win over a directly set field; a bundle without FILE_NAME leaves fileName
        // null.
        if (getArguments() != null) {
            fileName = getArguments().getString(FILE_NAME);
        }

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Only the first five branches, the sections HtmlActivity opens directly, set the toolbar
        // title and hide the arrow row. The pollen and fungus pages below only report a screen
        // view, and a name that takes no branch does neither.
        if(fileName == "5_wstrzas_anafilaktyczny.html"){
            ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.first_aid));
            Tracker.getInstance().trackScreen("Pierwsza pomoc","Pierwsza pomoc","Pierwsza pomoc",null,null);
            ll.setVisibility(View.GONE);
        }
        else if(fileName == "6_jak_zmniejszyc_objawy_alergii.html"){
            ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.decrease_allergy));
            Tracker.getInstance().trackScreen("Jak zmniejszyć objawy alergii","Jak zmniejszyć objawy alergii","Jak zmniejszyć objawy alergii",null,null);
            ll.setVisibility(View.GONE);
        }
        else if(fileName == "9_FAQ.html"){
            ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.faq));
            Tracker.getInstance().trackScreen("FAQ","FAQ","FAQ",null,null);
            ll.setVisibility(View.GONE);
        }
        else if(fileName == "8_ciekawostki.html"){
            ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.curiosity));
            Tracker.getInstance().trackScreen("Ciekawostki","Ciekawostki","Ciekawostki",null,null);
            ll.setVisibility(View.GONE);
        }
        else if(fileName == "7_porady_dla_rodzicow.html"){
            ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.advices));
            Tracker.getInstance().trackScreen("Porady dla rodziców","Porady dla rodziców","Porady dla rodziców",null,null);
            ll.setVisibility(View.GONE);
        }
        else if(fileName == "4_1_pylek_leszczyny.html"){
            // These pages keep the arrow row visible, since ll is hidden only in the five branches
            // above.
            Tracker.getInstance().trackScreen("Pyłek leszczyny","Pyłek leszczyny","Pyłek leszczyny",null,null);
        }
        else if(fileName == "4_2_pylek_olszy.html"){
            Tracker.getInstance().trackScreen("Pyłek olszy","Pyłek olszy","Pyłek olszy",null,null);
        }
        else if(fileName == "4_3_pylek_cisu.html"){
            Tracker.getInstance().trackScreen("Pyłek cisu","Pyłek cisu","Pyłek cisu",null,null);
        }
        else if(fileName == "4_4_pylek_topoli.html"){
            Tracker.getInstance().trackScreen("Pyłek topoli","Pyłek topoli","Pyłek topoli",null,null);
        }
        else if(fileName == "4_5_pylek_brzozy.html"){
            Tracker.getInstance().trackScreen("Pyłek brzozy","Pyłek brzozy","Pyłek brzozy",null,null);
        }
        else if(fileName == "4_6_pylek_grabu.html"){
            Tracker.getInstance().trackScreen("Pyłek grabu","Pyłek grabu","Pyłek grabu",null,null);
        }
        else if(fileName == "4_7_pylek_jesionu.html"){
            Tracker.getInstance().trackScreen("Pyłek jesionu","Pyłek jesionu","Pyłek jesionu",null,null);
        }
        else if(fileName == "4_8_pylek_debu.html"){
            Tracker.getInstance().trackScreen("Pyłek dębu","Pyłek dębu","Pyłek dębu",null,null);
        }
        else if(fileName == "4_9_pylek_platana.html"){
            Tracker.getInstance().trackScreen("Pyłek platana","Pyłek platana","Pyłek platana",null,null);
        }
        else if(fileName == "4_10_pylek_sosny.html"){
            Tracker.getInstance().trackScreen("Pyłek sosny","Pyłek sosny","Pyłek sosny",null,null);
        }
        else if(fileName == "4_11_pylek_traw.html"){
            Tracker.getInstance().trackScreen("Pyłek traw","Pyłek traw","Pyłek traw",null,null);
        }
        else if(fileName == "4_12_pylek_babki.html"){
            Tracker.getInstance().trackScreen("Pyłek babki","Pyłek babki","Pyłek babki",null,null);
        }
        else if(fileName == "4_13_pylek_szczawiu.html"){
            Tracker.getInstance().trackScreen("Pyłek szczawiu","Pyłek szczawiu","Pyłek szczawiu",null,null);
        }
        else if(fileName == "4_14_pylek_pokrzywy.html"){
            Tracker.getInstance().trackScreen("Pyłek pokrzywy","Pyłek pokrzywy","Pyłek pokrzywy",null,null);
        }
        else if(fileName == "4_15_pylek_komosy.html"){
            Tracker.getInstance().trackScreen("Pyłek komosy","Pyłek komosy","Pyłek komosy",null,null);
        }
        else if(fileName == "4_16_pylek_bylicy.html"){
            Tracker.getInstance().trackScreen("Pyłek bylicy","Pyłek bylicy","Pyłek bylicy",null,null);
        }
        else if(fileName == "4_17_pylek_ambrozji.html"){
            Tracker.getInstance().trackScreen("Pyłek ambrozji","Pyłek ambrozji","Pyłek ambrozji",null,null);
        }
        else if(fileName == "4_18_grzyby_mikroskopowe.html"){
            Tracker.getInstance().trackScreen("Grzyby mikroskopowe","Grzyby mikroskopowe","Grzyby mikroskopowe",null,null);
        }

        // The bar is shown and the WebView hidden until the client below reveals the page.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) rootView.findViewById(R.id.knowledge_base_wv);
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, including links between assets, reloads in this WebView; returning
                // true stops the system from opening another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Logs both visibility codes at the moment loading ends, before the swap below.
                Log.d("utils ", progressBar.getVisibility() + " " + webView.getVisibility());
                // The Handler binds to the main thread, where WebViewClient callbacks run, and
                // waits 350 ms before showing the page. Each finished load, including followed
                // links, schedules the swap again.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 350);
            }

        });
        // Concatenation turns a null fileName into the text null, so the load then targets an
        // asset of that name.
        webView.loadUrl("file:///android_asset/" + fileName);

        // first and last pages of each section get disabled navigation arrows
        if(fileName != null && (fileName.equals("1_czym_jest_alergia.html") || fileName.equals("4_1_pylek_leszczyny.html") || fileName.equals("13_zalety_marki_claritine.html"))){
            // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom, so back's
            // icon goes on the left and forward's on the right. Only the image changes, and clicks
            // still reach navigate.
            back.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_off), null, null, null);
        }
        else if(fileName != null && (fileName.equals("3_typy_alergii.html") || fileName.equals("4_18_grzyby_mikroskopowe.html") || fileName.equals("12_claritine_active_v2.html"))){
            forward.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.forward_off), null);
        }
        return rootView;
    }

    /**
     * Looks the pager up in the host activity, which must contain a CustomViewPager with id pager;
     * otherwise findViewById gives null and the calls below fail.
     */
    @OnClick({R.id.forward, R.id.back}) public void navigate(View v) {
        CustomViewPager viewPager = (CustomViewPager) getActivity().findViewById(R.id.pager);
        if (v.getId() == R.id.forward) {
            // Moves one page from the current one with a smooth scroll; for example, from page 2,
            // forward goes to 3 and back goes to 1.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
        else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }
}
