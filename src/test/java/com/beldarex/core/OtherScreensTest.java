/*
 * Robolectric tests of the screens other than TabbedMain: SimpleMain, SimpleMainV2, the Test
 * screen, the rate prompt and SpinGroupAdapter. setUp starts the sites server and stores 1 as the
 * last group position, so each screen should open on group 1, whose two sites the tests wait for.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.SimpleMain;
import com.beldarex.core.activities.SimpleMainV2;
import com.beldarex.core.adapters.SpinGroupAdapter;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.util.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The alternate homes, the Test screen, the rate prompt and the group spinner adapter. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.serverUp();
        // Written before every test, so each screen must restore position 1.
        new DataManager().setGroupLastPosition(1);
    }

    @Test
    public void simpleMainListsTheLastGroupOpensSitesAndAsksBeforeLeaving() {
        SimpleMain main = Robolectric.buildActivity(SimpleMain.class).setup().get();
        ListView sites = main.findViewById(R.id.lvwSites);
        // Group 1 has two sites: "El Puerto Diario", then "Crónica de la Costa".
        waitFor(() -> sites.getCount() == 2);
        assertEquals(1, ((Spinner) main.findViewById(R.id.cboGroups)).getSelectedItemPosition());
        assertEquals("El Puerto Diario", ((TextView) sites.getAdapter().getView(0, null, sites)
                .findViewById(R.id.txtName)).getText().toString());

        // Row 1 must open SimpleBrowser with that site in the "site" extra.
        sites.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleBrowser.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("site").contains("Crónica de la Costa"));

        // Back asks for confirmation; only the positive button finishes the screen.
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void simpleMainV2TogglesFavouritesAndOpensTheSimpleBrowser() {
        SimpleMainV2 main = Robolectric.buildActivity(SimpleMainV2.class).setup().get();
        ListView sites = main.findViewById(R.id.lvwSites);
        waitFor(() -> sites.getCount() == 2);

        // Site 202 is row 1 of group 1.
        sites.getAdapter().getView(1, null, sites).findViewById(R.id.togFavorite).performClick();
        assertTrue(MyApplication.getInstance().favManager.Exists(202));
        sites.performItemClick(null, 1, 1);
        assertEquals(SimpleBrowser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testScreenCachesTheServersGroupsAndRestoresTheLastOne() {
        // With an empty cache, the three groups the screen shows must come from the server, and
        // afterwards the cache holds them.
        new DataManager().setCacheGroups(new ArrayList<GroupDC>());
        com.beldarex.core.activities.Test screen = Robolectric.buildActivity(com.beldarex.core.activities.Test.class).setup().get();
        Spinner groups = screen.findViewById(R.id.cboGroups);
        waitFor(() -> groups.getCount() == 3);
        assertEquals(3, new DataManager().getCacheGroups().size());
        // The stored position 1 is selected again.
        assertEquals(1, groups.getSelectedItemPosition());
    }

    @Test
    public void theRatePromptComesAtTheFifthLaunchAndNeverAgainAfterNo() {
        // The loop starts at 2 because building SimpleMain is expected to count the first launch;
        // calls 2 to 4 stay below LAUNCHES_UNTIL_PROMPT, so no dialog appears.
        SimpleMain main = Robolectric.buildActivity(SimpleMain.class).setup().get();
        for (int launch = 2; launch <= 4; launch++)
            AppRater.app_launched(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The fifth launch reaches the limit and shows the prompt.
        AppRater.app_launched(main);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Le gusta la aplicación? Califíquela en la tienda.", shadowOf(prompt).getMessage().toString());
        // "Never" sets the flag that ends all further counting and prompts.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the recorded dialogs, so the null below shows that no new prompt was built.
        ShadowAlertDialog.reset();
        AppRater.app_launched(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void spinGroupAdapterShowsTheGroupsShortText() {
        // Both the closed view and the drop-down row must show the group's shortText.
        SimpleMain main = Robolectric.buildActivity(SimpleMain.class).setup().get();
        GroupDC group = new GroupDC();
        group.shortText = "Región del Biobío";
        ArrayList<GroupDC> groups = new ArrayList<>();
        groups.add(group);
        Spinner spinner = main.findViewById(R.id.cboGroups);
        SpinGroupAdapter adapter = new SpinGroupAdapter(main, groups);
        spinner.setAdapter(adapter);

        assertEquals("Región del Biobío", ((TextView) adapter.getView(0, null, spinner)
                .findViewById(R.id.txtName)).getText().toString());
        assertEquals("Región del Biobío", ((TextView) adapter.getDropDownView(0, null, spinner)
                .findViewById(R.id.txtName)).getText().toString());
    }
}
