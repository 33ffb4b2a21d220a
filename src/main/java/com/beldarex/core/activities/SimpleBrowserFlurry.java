/*
 * Shows one site in a WebView with a load progress bar. onCreate decodes a SiteDC from the JSON
 * "site" extra, titles the screen with its longText, loads its URL, attaches the two inner clients
 * and applies the settings. MyWebViewClient shows the bar when a page starts and hides it when the
 * page finishes. MyWebChromeViewClient moves the bar in between through setValue and passes each
 * received favicon to FavIconManager under siteId. Back steps through the WebView history before
 * leaving.
 */
package com.beldarex.core.activities;

import android.graphics.Bitmap;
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

public class SimpleBrowserFlurry extends AppCompatActivity {

    WebView myWebView;
    ProgressBar progressBar;

    SiteDC currentSite;
    long siteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_browser_flurry);

        myWebView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // WebChromeClient reports progress from 0 to 100, so this max lets those values go to
        // setProgress unchanged.
        progressBar.setMax(100);

        getIntent(); // gets the previously created intent
        Bundle extras = getIntent().getExtras(); // will return a bundle
        if(extras != null){
            // Callers must put a Gson-serialized SiteDC under "site"; currentSite is read below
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
     * Turns on DOM storage, JavaScript and zoom, and fits wide pages to the screen with wide
     * viewport plus overview mode.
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
        // Back first walks the page history; only when there is none does the default handling run
        // and close the activity.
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
            // Any icon received here, for whatever page is showing, is saved under the id of the
            // site the activity was opened with.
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
