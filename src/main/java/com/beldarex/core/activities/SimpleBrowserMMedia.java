/*
 * Shows one site in a WebView with a load progress bar, plus a Millennial Media banner taken from
 * the layout. onCreate requests an ad for that banner. It then decodes a SiteDC from the JSON
 * "site" extra, titles the screen with its longText, loads its URL and attaches the inner clients.
 * MyWebViewClient shows the bar at page start and hides it at finish, while MyWebChromeViewClient
 * moves it in between via setValue and saves each favicon under siteId. Back walks the page
 * history before leaving.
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
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.beldarex.core.R;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.FavIconManager;

public class SimpleBrowserMMedia extends AppCompatActivity {

    MMAdView adViewFromXml;

    WebView myWebView;
    ProgressBar progressBar;

    SiteDC currentSite;
    long siteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_browser_mmedia);

        adViewFromXml = (MMAdView) findViewById(R.id.adView);

        // The request and the placement id from the mmedia_id string resource are both set on the
        // view before getAd asks for an ad.
        MMRequest request;
        request = new MMRequest();

        // Add resulting MMRequest to an MMAdView
        adViewFromXml.setMMRequest(request);
	    adViewFromXml.setApid(getString(R.string.mmedia_id));
	    // Retrieve the ad
	    adViewFromXml.getAd();

        myWebView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        progressBar.setMax(100);

        getIntent(); // gets the previously created intent
        Bundle extras = getIntent().getExtras(); // will return a bundle
        // Callers must supply a Gson-serialized SiteDC under "site"; currentSite is used below
        // whether or not extras existed.
        if(extras != null){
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
     * Turns on DOM storage, JavaScript and zoom for the page view, and fits wide pages with wide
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
        // Back first walks the page history; otherwise the default handling closes the activity.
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
            // Hiding the bar here and resetting it to 0 in onPageStarted makes it appear once per
            // page load.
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
            FavIconManager.SaveFavIcon(icon, siteId);
        }
    }

    public void setValue(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Detaches all views, the ad and page views among them, from the window before the normal
     * finish.
     */
    @Override
    public void finish() {
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
