/*
 * Robolectric tests of the four in-app browsers. Each opens one browser through open, which passes
 * a site as a JSON "site" extra and checks the title and the URL loaded in the WebView. The
 * SimpleBrowser test then calls the WebChromeClient directly for progress, a favicon and a
 * geolocation prompt, presses back, shares, and finally opens TabbedMain to see the received
 * favicon in the region list. The other tests check one feature each of the ad-bearing browsers.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.SimpleBrowserFlurry;
import com.beldarex.core.activities.SimpleBrowserLeadBoltHtml;
import com.beldarex.core.activities.SimpleBrowserMMedia;
import com.beldarex.core.activities.TabbedMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The in-app browsers, opened with a site as the lists open it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Site 103 is the third row (index 2) of the region list that the last part of the first test
     * reads.
     */
    static final String SITE = "{\"idSite\":103,\"longText\":\"Noticias del Pacífico\",\"URL\":\"http://pacifico.example.com\"}";

    @Before
    public void setUp() throws Exception {
        TestSupport.serverUp();
    }

    <T extends Activity> T open(Class<T> browser) {
        // The extra is a JSON string, the same form OpenSiteTest parses with Gson from the intents
        // the lists send.
        T activity = Robolectric.buildActivity(browser, new Intent().putExtra("site", SITE)).setup().get();
        assertEquals("Noticias del Pacífico", activity.getTitle().toString());
        assertEquals("http://pacifico.example.com", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        return activity;
    }

    @Test
    public void simpleBrowserLoadsTheSiteKeepsItsFaviconAndSharesIt() {
        SimpleBrowser browser = open(SimpleBrowser.class);
        // The plain browser is expected to hide its ad view.
        assertEquals(View.GONE, browser.findViewById(R.id.adView).getVisibility());
        WebView web = browser.findViewById(R.id.webView);

        // The chrome client is called directly, as the WebView would call it, and the progress bar
        // must follow the value.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) browser.findViewById(R.id.progressBar)).getProgress());
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.MAGENTA);
        // A solid magenta 16x16 icon, so any pixel of what the list shows later identifies it.
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, icon);

        // A one-element array lets the lambda report the grant back to the test.
        boolean[] allowed = {false};
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = allow;
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://pacifico.example.com", callback);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://pacifico.example.com quiere usar tu ubicación.", shadowOf(prompt).getMessage().toString());
        // The click runs on the main looper, so it is idled before the callback's answer is
        // checked.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);

        // With history present, back must call goBack once instead of leaving the screen.
        shadowOf(web).setCanGoBack(true);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Sharing starts a chooser wrapping an intent whose text carries the site name in brackets
        // and its URL.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("[Noticias del Pacífico]"));
        assertTrue(text.contains("http://pacifico.example.com"));

        // the region list shows the favicon the browser received
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        ListView sites = main.findViewById(R.id.lvwSites);
        // Waits for the three rows of the default group; row 2 is site 103.
        waitFor(() -> sites.getCount() == 3);
        ImageView shown = sites.getAdapter().getView(2, null, sites).findViewById(R.id.favIcon);
        // The magenta pixel shows that the row displays the icon the browser received for site
        // 103.
        assertEquals(Color.MAGENTA, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void mmediaBrowserLoadsTheSiteBesideItsAdView() {
        SimpleBrowserMMedia browser = open(SimpleBrowserMMedia.class);
        WebView web = browser.findViewById(R.id.webView);
        // The ad-bearing browser must keep the same back behaviour as the plain one.
        shadowOf(web).setCanGoBack(true);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void flurryBrowserLoadsTheSiteAndTracksProgress() {
        SimpleBrowserFlurry browser = open(SimpleBrowserFlurry.class);
        WebView web = browser.findViewById(R.id.webView);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 70);
        assertEquals(70, ((ProgressBar) browser.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void leadBoltBrowserLoadsTheSiteAndTheAdScript() {
        SimpleBrowserLeadBoltHtml browser = open(SimpleBrowserLeadBoltHtml.class);
        WebView ad = browser.findViewById(R.id.leadBoltWebView);
        // The LeadBolt ad WebView gets its content through loadData, and that HTML must contain a
        // script tag.
        assertTrue(shadowOf(ad).getLastLoadData().data.contains("<script"));
    }
}
