/*
 * Shows one site in a WebView, with a progress bar, sharing, and a bottom banner ad when
 * interstitials are off. The site comes as a Gson-serialized SiteDC in the "site" extra, whose URL
 * is loaded and whose name becomes the title. The inner page client shows and hides the progress
 * bar; the chrome client updates its value, saves the favicon under siteId and asks about location
 * access. The back key walks the page history before leaving. finish() tears the WebView down, and
 * later code relies on the null check that follows.
 */
package com.beldarex.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.util.FavIconManager;

import java.lang.reflect.InvocationTargetException;

public class SimpleBrowser extends AppCompatActivity {

  private class MyWebViewClient extends WebViewClient
  {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      // Each new page resets the bar to 0 and shows it; onProgressChanged then moves it up.
      progressBar.setVisibility(ProgressBar.VISIBLE);
      progressBar.setProgress(0);
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      // The bar is hidden once the page is done, whatever progress was last reported.
      progressBar.setVisibility(ProgressBar.GONE);
      progressBar.setProgress(100);
      super.onPageFinished(view, url);
    }
  }


  private class MyWebChromeViewClient extends WebChromeClient {

    //Guardar el favicon del sitio.
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
      super.onReceivedIcon(view, icon);
      // Each icon received is saved under the id of the site opened here, not under the page's
      // current URL.
      FavIconManager.SaveFavIcon(icon, siteId);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
      final GeolocationPermissions.Callback callback) {
      new AlertDialog.Builder(SimpleBrowser.this)
        .setTitle(origin)
        .setMessage(origin + " quiere usar tu ubicación.")
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The last argument is false, so the choice is not remembered and the page can ask
            // again.
            callback.invoke(origin, true, false);
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.invoke(origin, false, false);
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Dismissing the dialog without choosing counts as denying access.
            callback.invoke(origin, false, false);
          }
        })
        .show();

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
      setValue(newProgress);
      super.onProgressChanged(view, newProgress);
    }

  }

  /**
   * Filled from the "site" extra; the title, the loaded URL and the share text all read it.
   */
  SiteDC currentSite;
  DataManager myDataManager;
  WebView myWebView;
  long siteId;
  ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_simple_browser);


    myDataManager = new DataManager();

    //Si esta habilitado el banner interstitial, ocultar banner en la parte inferior.
    AdView bannerAdView = (AdView) findViewById(R.id.adView);
    // Only one ad type is used: with interstitials enabled the bottom banner is hidden and never
    // loaded.
    if (myDataManager.IsInterstitialEnabled()) {
      bannerAdView.setVisibility(View.GONE);
    } else {
      bannerAdView.setVisibility(View.VISIBLE);

      AdRequest.Builder admobRequest = new AdRequest.Builder();
      bannerAdView.loadAd(admobRequest.build());

    }

    myWebView = (WebView) findViewById(R.id.webView);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    progressBar.setMax(100);

    getIntent();
    Bundle connectionValues = getIntent().getExtras();
    if (connectionValues != null) {
      String jsonSite = connectionValues.getString("site");
      Gson gson = new Gson();
      currentSite = gson.fromJson(jsonSite, SiteDC.class);
    }

    // Copied out so the chrome client can key saved favicons by it.
    siteId = currentSite.idSite;
    this.setTitle(currentSite.longText);

    SetWebSettings();
    myWebView.loadUrl(currentSite.URL);
    myWebView.setWebViewClient(new MyWebViewClient());
    myWebView.setWebChromeClient(new MyWebChromeViewClient());
  }

  /**
   * Turns on JavaScript, DOM storage, zoom controls and file and content access. Geolocation data
   * is stored under the app's private files directory, which the permission prompt above relies
   * on.
   */
  private void SetWebSettings(){
    WebSettings settings = myWebView.getSettings();
    settings.setDomStorageEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setAllowFileAccess(true);
    settings.setAllowContentAccess(true);
    settings.setGeolocationDatabasePath(getFilesDir().getPath());
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // WebView.onPause is called through reflection and then directly. Reflection lookup failures
      // are ignored without a trace, and any other error is printed.
      Class.forName("android.webkit.WebView")
          .getMethod("onPause", (Class[]) null)
          .invoke(myWebView, (Object[]) null);
      myWebView.onPause();
      // pauseTimers pauses JavaScript timers for every WebView in the process; onResume restarts
      // them.
      myWebView.pauseTimers();

    } catch (ClassNotFoundException nsme) {
    } catch (NoSuchMethodException nsme) {
    } catch (InvocationTargetException nsme) {
    } catch (IllegalAccessException nsme) {
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      myWebView.onResume();
      myWebView.resumeTimers();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The null check covers the period after destroyWebView. When there is no history left, the
    // default handling closes the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && myWebView != null && myWebView.canGoBack()) {
      myWebView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void setValue(int progress)
  {
    this.progressBar.setProgress(progress);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_browser, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int iItemId = item.getItemId();
    if (iItemId == R.id.action_share){
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");

      String separator = " \n\n";
      String messageSend =  this.getString(R.string.text_enlace_compartido);
      // The message reads: the shared-link text, a blank line, the page title with the site name
      // in brackets, then "URL:" and the current address, and finally the app name.
      messageSend += separator + myWebView.getTitle() +
        " [" + currentSite.longText + "] " + "\n\nURL:\n " + myWebView.getUrl() +
      "\n\n" + getString(R.string.app_name);

      // The subject is fixed; only the body changes with the page.
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "BeldaRex");
      sendIntent.putExtra(Intent.EXTRA_TEXT, messageSend);
      startActivity(Intent.createChooser(sendIntent, getString(R.string.text_compartir_en)));

      return  true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void finish()
  {
    // Runs before the normal finish so the WebView is released even when leaving through the back
    // key.
    destroyWebView();
    super.finish();
  }

  public void destroyWebView() {

    // Make sure you remove the WebView from its parent view before doing anything.
    ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
    // This clears the whole window's content, not just the WebView.
    viewGroup.removeAllViews();

    if (myWebView != null)
    {
      myWebView.clearHistory();
      // Passing true also removes the disk cache.
      myWebView.clearCache(true);

      // NOTE: clears RAM cache, if you pass true, it will also clear the DISK cache.
      // Probably not a great idea to pass true if you have other WebViews still alive.
      // Loading a blank page is optional, but will ensure that the WebView isn't doing anything when you destroy it.
      myWebView.stopLoading();
      // Loading a blank page after stopping makes sure nothing is still rendering when destroy is
      // called.
      myWebView.loadUrl("about:blank");

      //Remove WebChromeClient.
      myWebView.setWebChromeClient(null);

      // Remove WebViewClient.
      myWebView.setWebViewClient(null);

      myWebView.destroy();
      // Setting the field to null makes repeat calls and onKeyDown skip the released view.
      myWebView = null;
    }
  }
}
