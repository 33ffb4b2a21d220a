/*
 * Robolectric tests of what happens when a site row is clicked. The first clicks region rows four
 * times and checks after each click that SimpleBrowser was started with the row's site as JSON and
 * that the stored interstitial counter has the expected value. The second adds a favourite set to
 * the external browser and checks that clicking it on the favourites tab starts an ACTION_VIEW
 * intent for its URL instead.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.TabbedMain;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.fragments.SitesFav;
import com.beldarex.core.model.StorageManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a site from the lists: the interstitial cadence, the browser, the external browser. */
@RunWith(RobolectricTestRunner.class)
public class OpenSiteTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.serverUp();
    }

    @Test
    public void everyOpenReachesTheBrowserAndEveryThirdShowsTheInterstitialFirst() {
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        ListView sites = main.findViewById(R.id.lvwSites);
        waitFor(() -> sites.getCount() == 3);

        // Expected counter after each open: 2, 3, 1, 2. It goes from 3 back to 1 at the third
        // open, the open that the test's name says shows the interstitial.
        int[] counts = {2, 3, 1, 2};
        for (int i = 0; i < counts.length; i++) {
            // i % 3 cycles through rows 0, 1, 2, 0.
            sites.performItemClick(null, i % 3, i % 3);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(SimpleBrowser.class.getName(), intent.getComponent().getClassName());
            // The "site" extra is the row's SiteDC as JSON, so Gson rebuilds it and the URL can be
            // compared.
            SiteDC opened = new Gson().fromJson(intent.getStringExtra("site"), SiteDC.class);
            assertEquals(((SiteDC) sites.getItemAtPosition(i % 3)).URL, opened.URL);
            assertEquals(counts[i], new StorageManager(main).getUserData().interstitialCount);
        }
    }

    @Test
    public void aFavouriteSetToTheExternalBrowserOpensByActionView() {
        // Given a group name and icon text like a server site, but marked for the external
        // browser.
        SiteDC site = new SiteDC();
        site.idSite = 9;
        site.longText = "Diario Externo";
        site.URL = "http://externo.example.com";
        site.isExternalBrowser = true;
        site.groupName = "Nacionales";
        site.iconText = "flag_cl";
        MyApplication.getInstance().favManager.AddSite(site);
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SitesFav)
                ((ListView) f.getView().findViewById(R.id.lvwSites)).performItemClick(null, 0, 0);
        // An ACTION_VIEW intent carrying the site's URL as data, not a start of SimpleBrowser.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://externo.example.com"), intent.getData());
    }
}
