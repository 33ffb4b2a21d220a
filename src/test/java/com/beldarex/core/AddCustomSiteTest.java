/*
 * Robolectric tests of AddCustomSite against the local sites server that setUp starts for every
 * test. The first test drives the form alone: the URL format check, the server check of an
 * existing and a missing path, and the order of the form's errors. The second opens the screen the
 * way TabbedMain's menu does, suggests the site in a chosen group, then checks the favourite
 * appended to the shared FavManager and the JSON body recorded by the server. waitFor is used
 * wherever the result arrives only after the server answers.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarex.core.activities.AddCustomSite;
import com.beldarex.core.activities.TabbedMain;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sitesserver.SitesServer;

/** Adding the user's own site: the URL checks, the form's errors, saving and suggesting it. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomSiteTest {

    /**
     * Kept so the second test can read what the server recorded in userSites.
     */
    SitesServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serverUp();
    }

    /**
     * Reads the top-left pixel of the validation icon's bitmap; the tests compare it with the
     * colour expected for a failed check and for a passing one.
     */
    int iconColour(AddCustomSite activity) {
        Bitmap icon = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgOkCancelIcon)).getDrawable()).getBitmap();
        return icon.getPixel(0, 0);
    }

    String text(AddCustomSite activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theUrlIsCheckedForFormAndAnswerAndTheFormForNameAndUrl() {
        // With an empty cached group list, the suggest checkbox is expected to start disabled.
        new DataManager().setCacheGroups(new ArrayList<GroupDC>());
        AddCustomSite activity = Robolectric.buildActivity(AddCustomSite.class).setup().get();
        assertFalse(activity.findViewById(R.id.chkSiteSuggest).isEnabled());
        EditText url = activity.findViewById(R.id.txtUrl);

        // The format check is asserted without waiting, so its message must be written at once.
        url.setText("no es una url");
        activity.findViewById(R.id.btnValidURL).performClick();
        assertEquals("La URL no tiene un formato válido", text(activity, R.id.txtUrlValidationResults));
        assertEquals(0xFFC62828, iconColour(activity));

        // The name is checked before the URL: with both empty only the name error shows, and once
        // a name is set the unverified URL error takes its place.
        activity.findViewById(R.id.btnSaveSite).performClick();
        assertEquals("Ingrese el nombre del sitio", text(activity, R.id.txtError));
        ((EditText) activity.findViewById(R.id.txtName)).setText("Mi Diario");
        activity.findViewById(R.id.btnSaveSite).performClick();
        assertEquals("Ingrese una URL válida y verifíquela", text(activity, R.id.txtError));

        url.setText("127.0.0.1:8735/diarios/groupsByCountry?idCountry=1");
        activity.findViewById(R.id.btnValidURL).performClick();
        waitFor(() -> text(activity, R.id.txtUrlValidationResults).equals("La URL responde"));
        assertEquals(0xFF2E7D32, iconColour(activity));
        // A path the server doesn't serve gives the "no responde" message, and the screen stays
        // open.
        url.setText("127.0.0.1:8735/no-existe");
        activity.findViewById(R.id.btnValidURL).performClick();
        waitFor(() -> text(activity, R.id.txtUrlValidationResults).equals("La URL no responde"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savingAddsTheFavouriteAndSuggestsItToTheServerInTheChosenGroup() {
        // Counts the suggestions already recorded, so the new one is the entry at index sent.
        int sent = server.userSites.size();
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        // Waits until the main screen has loaded its three groups, so the add screen has groups to
        // offer.
        waitFor(() -> ((Spinner) main.findViewById(R.id.cboGroups)).getCount() == 3);
        shadowOf(main).clickMenuItem(R.id.action_add_custom_site);
        // The add screen is built from the intent TabbedMain started, with whatever extras the
        // menu put in it.
        AddCustomSite activity = Robolectric.buildActivity(AddCustomSite.class, shadowOf(main).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.chkSiteSuggest).performClick();
        assertTrue(activity.findViewById(R.id.laySiteSuggest).isShown());
        ((Spinner) activity.findViewById(R.id.cboGroups)).setSelection(1);
        // Runs the pending selection callback before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.txtName)).setText("Mi Diario");
        ((EditText) activity.findViewById(R.id.txtUrl)).setText("127.0.0.1:8735/diarios/sitesByGroup?idGroup=1");
        activity.findViewById(R.id.btnValidURL).performClick();
        waitFor(() -> text(activity, R.id.txtUrlValidationResults).equals("La URL responde"));
        activity.findViewById(R.id.btnSaveSite).performClick();

        assertEquals("Mi Diario fue agregado a favoritos", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The new favourite is expected at the end of the list.
        List<SiteDC> favs = MyApplication.getInstance().favManager.GetAll();
        SiteDC site = favs.get(favs.size() - 1);
        assertEquals("Mi Diario", site.longText);
        assertEquals("http://127.0.0.1:8735/diarios/sitesByGroup?idGroup=1", site.URL);
        assertTrue(site.isUserSite);

        // The suggestion is sent after the screen closes, so the test waits for the thank-you
        // toast before reading the server's record.
        waitFor(() -> "Gracias, el sitio fue enviado".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject suggested = server.userSites.get(sent);
        assertEquals("Mi Diario", suggested.get("name").getAsString());
        assertEquals(2, suggested.get("idGroup").getAsInt());
        assertEquals(1, suggested.get("idCountry").getAsInt());
        assertTrue(suggested.get("isSuggest").getAsBoolean());
    }
}
