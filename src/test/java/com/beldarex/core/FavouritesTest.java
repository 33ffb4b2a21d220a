/*
 * Robolectric tests of favourites across TabbedMain's two tabs. setUp starts the sites server,
 * opens TabbedMain and waits for the three rows of the default group, so every test starts from
 * that list. Changes go through the row toggles, the shared FavManager and the favourites tab's
 * row menu. Persistence is checked in the JSON stored under "data_favSite" in the "storage"
 * preferences and by reloading a fresh FavManager, DataManager and StorageManager.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beldarex.core.activities.TabbedMain;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.fragments.SitesFav;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.model.FavManager;
import com.beldarex.core.model.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Favourites: the toggle on site rows, the favourites tab and what survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Rebuilt for each test by setUp.
     */
    TabbedMain main;
    /**
     * The region tab's site list, with rows for sites 101, 102 and 103 in that order.
     */
    ListView regionSites;

    @Before
    public void setUp() throws Exception {
        TestSupport.serverUp();
        main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        regionSites = main.findViewById(R.id.lvwSites);
        waitFor(() -> regionSites.getCount() == 3);
    }

    /**
     * The one FavManager held by the application, which every screen shares.
     */
    FavManager favs() {
        return MyApplication.getInstance().favManager;
    }

    /**
     * Searches the fragments the pager has added; throws if the favourites tab has not been
     * created yet.
     */
    SitesFav favTab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SitesFav)
                return (SitesFav) f;
        throw new AssertionError("no favourites tab");
    }

    /**
     * The raw JSON of the stored favourites, or "" when nothing has been stored.
     */
    String savedFavourites() {
        return main.getSharedPreferences("storage", 0).getString("data_favSite", "");
    }

    @Test
    public void toggleOnARegionRowAddsAndRemovesTheFavouriteAndRebindingChangesNothing() {
        // Row 0 is site 101.
        View row = regionSites.getAdapter().getView(0, null, regionSites);
        ToggleButton toggle = row.findViewById(R.id.togFavorite);
        toggle.performClick();
        assertTrue(favs().Exists(101));
        // The toggle stores the list at once, before any screen closes.
        assertTrue(savedFavourites().contains("\"idSite\":101"));

        // the row now shows site 102, not a favourite, then 101 again
        regionSites.getAdapter().getView(1, row, regionSites);
        assertFalse(toggle.isChecked());
        // Reusing the same row view for another position must set the toggle from the favourites,
        // not keep its old state, and rebinding must not add anything: the count stays 1.
        regionSites.getAdapter().getView(0, row, regionSites);
        assertTrue(toggle.isChecked());
        assertEquals(1, favs().GetAll().size());

        // A second click removes the favourite and stores the shorter list.
        toggle.performClick();
        assertFalse(favs().Exists(101));
        assertFalse(savedFavourites().contains("\"idSite\":101"));
    }

    @Test
    public void favouritesTabListsRemovesAndSetsTheBrowserOfFavourites() {
        // Added first, so the user site is row 0 of the favourites tab and site 101 row 1.
        SiteDC userSite = new SiteDC();
        userSite.idSite = 7;
        userSite.longText = "Mi Diario";
        userSite.URL = "http://midiario.example.com";
        userSite.isUserSite = true;
        favs().AddSite(userSite);
        regionSites.getAdapter().getView(0, null, regionSites).findViewById(R.id.togFavorite).performClick();

        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = favTab().getView().findViewById(R.id.lvwSites);
        assertEquals(2, list.getCount());
        View user = list.getAdapter().getView(0, null, list);
        View site = list.getAdapter().getView(1, null, list);
        // A user site shows "Sitio del usuario", a tinted background and no flag; a server site
        // shows its group name and its flag.
        assertEquals("Sitio del usuario", ((TextView) user.findViewById(R.id.txtRegion)).getText().toString());
        assertEquals(0xFFE3F2FD, ((ColorDrawable) user.findViewById(R.id.layRowSite).getBackground()).getColor());
        assertEquals(View.GONE, user.findViewById(R.id.imgFlag).getVisibility());
        assertEquals("Nacionales", ((TextView) site.findViewById(R.id.txtRegion)).getText().toString());
        assertEquals(View.VISIBLE, site.findViewById(R.id.imgFlag).getVisibility());
        // The external-browser icon stays hidden until that browser is chosen.
        assertEquals(View.GONE, site.findViewById(R.id.imgChrome).getVisibility());

        // row menu: external browser
        chooseFromRowMenu(site, "Elegir navegador");
        AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second choice of the single-choice list, then confirms with OK.
        browser.getListView().performItemClick(null, 1, 1);
        browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(favs().Get(101).isExternalBrowser);
        assertTrue(savedFavourites().contains("\"isExternalBrowser\":true"));
        // A freshly bound row must now show the external-browser icon.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgChrome).getVisibility());

        // row menu: remove, after confirmation
        chooseFromRowMenu(site, "Eliminar");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(favs().Exists(101));
        assertEquals(1, list.getCount());
        // hasChanges marks the favourites as edited; switching back to the region tab clears it.
        assertTrue(favTab().hasChanges);

        // back on the region tab, its rows are refreshed
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(favTab().hasChanges);
    }

    /**
     * Opens a row's menu through its imgTrash view, takes the newest window as the popup, and
     * clicks the item whose text equals title; throws if no item matches.
     */
    private void chooseFromRowMenu(View row, String title) {
        row.findViewById(R.id.imgTrash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last root name is the window added most recently, which is the popup just shown.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        View popup = WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]);
        ListView items = findList(popup);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void groupTabCounterAndFavouritesSurviveARestart() {
        ((Spinner) main.findViewById(R.id.cboGroups)).setSelection(2);
        waitFor(() -> regionSites.getCount() == 2);
        regionSites.getAdapter().getView(0, null, regionSites).findViewById(R.id.togFavorite).performClick();
        regionSites.performItemClick(null, 0, 0);
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // A new FavManager reads only what was stored, as after a restart.
        FavManager reloaded = new FavManager(main.getApplicationContext());
        reloaded.LoadData();
        assertTrue(reloaded.Exists(301));
        DataManager data = new DataManager();
        // Group position 2 and tab 1 are the last ones chosen above.
        assertEquals(2, data.getGroupLastPosition());
        assertEquals(1, data.getTabLastPosition());
        assertEquals(2, new StorageManager(main.getApplicationContext()).getUserData().interstitialCount);
    }
}
