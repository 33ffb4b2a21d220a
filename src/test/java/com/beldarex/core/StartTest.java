/*
 * Follows the app from Splash into TabbedMain and its SitesByRegion tab, with the local
 * SitesServer started before each test. Some tests first write a tab or group position through
 * DataManager and expect TabbedMain to restore it. Groups and sites load as background work, so
 * most tests wait with TestSupport.waitFor. The last test instead makes AsyncTask work run inline,
 * which controls when the load ends relative to the activity's destruction.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarex.core.activities.Splash;
import com.beldarex.core.activities.TabbedMain;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.fragments.SitesByRegion;
import com.beldarex.core.model.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app's start: Splash, then TabbedMain with the sites of the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.serverUp();
    }

    @Test
    public void splashOpensTabbedMainWithTheServersGroupsAndSites() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash must show the version label and give laySplash a background.
        assertEquals("Version 3.1", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        assertNotNull(splash.findViewById(R.id.laySplash).getBackground());

        // Back on Splash must not finish it; Splash finishes only after its delay, which idleFor
        // advances by 1500 ms on the main looper.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // This same intent is used to build TabbedMain below, so the activity gets exactly what
        // Splash sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabbedMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TabbedMain main = Robolectric.buildActivity(TabbedMain.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Todos", tabs.getTabAt(0).getText().toString());
        assertEquals("Favoritos", tabs.getTabAt(1).getText().toString());
        Spinner groups = main.findViewById(R.id.cboGroups);
        ListView sites = main.findViewById(R.id.lvwSites);
        // Sites arrive only after the groups load, so the test waits for a non-empty list before
        // reading it.
        waitFor(() -> sites.getCount() > 0);

        // Builds a one-line summary of the tabs, the groups and the selected group's sites for the
        // test output; only the group count below is asserted.
        StringBuilder shown = new StringBuilder("TabbedMain: tabs ").append(tabs.getTabAt(0).getText())
                .append(", ").append(tabs.getTabAt(1).getText()).append("; groups");
        for (int i = 0; i < groups.getCount(); i++)
            shown.append(i == 0 ? " " : ", ").append(((GroupDC) groups.getItemAtPosition(i)).shortText);
        shown.append("; sites of ").append(((GroupDC) groups.getSelectedItem()).shortText);
        for (int i = 0; i < sites.getCount(); i++)
            shown.append(i == 0 ? " " : ", ").append(((SiteDC) sites.getItemAtPosition(i)).longText);
        System.out.println(shown);
        assertEquals(3, groups.getCount());
    }

    @Test
    public void homeRestoresTheLastTabAndAsksBeforeLeaving() {
        // Storing tab position 1 before TabbedMain is built is expected to open the ViewPager on
        // the second tab.
        new DataManager().setTabLastPosition(1);
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        assertNotNull(main.getSupportActionBar());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());

        // Back must show the exit question. The negative button keeps the activity and the
        // positive one finishes it. The looper is idled after each click so the posted dialog
        // handling runs before isFinishing is checked.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea salir de la aplicación?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void regionTabListsTheLastGroupsSitesAndHighlightsRecentOnes() {
        // The wait also checks for idSite 201, so it ends only when the list holds the restored
        // group's sites, not just any sites.
        new DataManager().setGroupLastPosition(1);
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        Spinner groups = main.findViewById(R.id.cboGroups);
        ListView sites = main.findViewById(R.id.lvwSites);
        waitFor(() -> sites.getCount() > 0 && ((SiteDC) sites.getItemAtPosition(0)).idSite == 201);

        assertEquals(1, groups.getSelectedItemPosition());
        // Selecting the restored group must leave the stored position at 1.
        assertEquals(1, new DataManager().getGroupLastPosition());
        assertEquals(2, sites.getCount());
        // 201 was updated 90 days ago, 202 two days ago
        View old = sites.getAdapter().getView(0, null, sites);
        View recent = sites.getAdapter().getView(1, null, sites);
        assertEquals("El Puerto Diario", ((TextView) old.findViewById(R.id.txtLongText)).getText().toString());
        assertEquals(View.GONE, old.findViewById(R.id.itemExtras).getVisibility());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.itemExtras).getVisibility());
        assertEquals(Color.parseColor("#FFF3C4"),
                ((GradientDrawable) recent.findViewById(R.id.itemSite).getBackground()).getColor().getDefaultColor());
        assertNotNull(((ImageView) recent.findViewById(R.id.favIcon)).getDrawable());
    }

    @Test
    public void regionTabSaysSoWhenTheServerIsDown() {
        // The server is stopped before the activity starts, so the region tab's first load fails
        // and must show the connection error toast.
        TestSupport.serverDown();
        Robolectric.buildActivity(TabbedMain.class).setup();
        waitFor(() -> "Error conectado al servidor".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void regionTabLoadsItsGroupsAgainWhenItsViewIsBuiltAgain() {
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        waitFor(() -> ((ListView) main.findViewById(R.id.lvwSites)).getCount() > 0);
        // The manager's first fragment is expected to be SitesByRegion. Detaching and attaching it
        // with commitNow tears down and rebuilds its view at once, and the new spinner must be
        // filled again with three groups.
        Fragment region = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(region instanceof SitesByRegion);
        main.getSupportFragmentManager().beginTransaction().detach(region).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(region).commitNow();
        Spinner groups = region.getView().findViewById(R.id.cboGroups);
        waitFor(() -> groups.getCount() == 3);
    }

    @Test
    public void leavingWhileSitesLoadStillSaysTheServerIsDown() {
        ActivityController<TabbedMain> controller = Robolectric.buildActivity(TabbedMain.class).setup();
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.lvwSites)).getCount() > 0);
        TestSupport.serverDown();
        // This executor runs AsyncTask background work on the calling thread, so the load started
        // below fails at once while the server is down. Its completion then waits on the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Spinner groups = controller.get().findViewById(R.id.cboGroups);
        // Calls the spinner's listener directly with position 2 to start loading another group's
        // sites without a UI click.
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 2, 2);
        // The activity is paused, stopped and destroyed before the looper runs that completion, so
        // the error toast is expected even after destruction.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error conectado al servidor", ShadowToast.getTextOfLatestToast());
    }
}
