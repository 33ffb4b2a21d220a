/*
 * Shows one site in a WebView with a load progress bar, alongside a second, transparent WebView
 * that runs a remote ad script. onCreate sets up that ad view first. It then decodes a SiteDC from
 * the JSON "site" extra, titles the screen with its longText, loads its URL and attaches the inner
 * clients. MyWebViewClient shows the bar at page start and hides it at finish, and
 * MyWebChromeViewClient moves it in between through setValue and saves each favicon under siteId.
 * Back walks the main view's history before leaving.
 */
package com.beldarex.core.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.FavIconManager;

public class SimpleBrowserLeadBoltHtml extends AppCompatActivity {

    WebView myLeadBoltWebView;

    WebView myWebView;
    ProgressBar progressBar;

    SiteDC currentSite;
    long siteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_browser_leadbolt_html);

        myLeadBoltWebView = (WebView) findViewById(R.id.leadBoltWebView);
        // JavaScript must be on for this view, because the HTML it loads is only a script tag.
        myLeadBoltWebView.getSettings().setJavaScriptEnabled(true);
        // Transparent, so only what the script draws is visible.
        myLeadBoltWebView.setBackgroundColor(Color.TRANSPARENT);
        // Loads inline HTML whose sole content is an external script tag, so this view shows
        // whatever that script renders; the main browser's clients and settings are not applied to
        // it.
        myLeadBoltWebView.loadData("<script type=\"text/javascript\" src=\"https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID\"></script>", "text/html", "utf-8");


        myWebView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        progressBar.setMax(100);

        getIntent(); // gets the previously created intent
        Bundle extras = getIntent().getExtras(); // will return a bundle
        if(extras != null){
            // Callers must supply a Gson-serialized SiteDC under "site"; currentSite is used below
            // whether or not extras existed.
            String strSite = extras.getString("site");
            currentSite =  new Gson().fromJson(strSite, SiteDC.class);
        }

        siteId = currentSite.idSite;
        setTitle(currentSite.longText);

        myWebView.loadUrl(currentSite.URL);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new MyWebChromeViewClient());

        SetWebSettings();
    }

    /**
     * Only myWebView is configured here: DOM storage, JavaScript, zoom, and wide viewport with
     * overview mode so wide pages fit the screen.
     */
    private void SetWebSettings(){

        WebSettings settings = myWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the main view's page history; otherwise the default handling closes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
            super.onPageFinished(view, url);
        }
    }

    private class MyWebChromeViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            setValue(progress);
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon)
        {
            super.onReceivedIcon(view, icon);
            // Icons for any page shown here are stored under the id of the site the activity was
            // opened with.
            FavIconManager.SaveFavIcon(icon, siteId);
        }
    }

    public void setValue(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void finish() {
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
