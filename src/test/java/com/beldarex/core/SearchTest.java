/*
 * Tests the search flow under Robolectric against the local SitesServer that TestSupport starts
 * before each test. The first test expands the toolbar's search action in TabbedMain and submits
 * queries through its SearchView. The other tests build SearchSiteResults directly through
 * results(), which puts the query in the same "searchSite" extra the toolbar test expects to be
 * sent. Results arrive from background work, so each check on the list or on a toast first waits
 * with TestSupport.waitFor.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarex.core.activities.SearchSiteResults;
import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.TabbedMain;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search: the toolbar's SearchView and SearchSiteResults against the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // If an earlier test called serverDown, httpServer is null and this starts a fresh server;
        // otherwise the running one is reused.
        TestSupport.serverUp();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and are
     * visible before the caller waits on them.
     */
    SearchSiteResults results(String query) {
        Intent intent = new Intent().putExtra("searchSite", query);
        return Robolectric.buildActivity(SearchSiteResults.class, intent).setup().get();
    }

    @Test
    public void theToolbarSearchRejectsShortQueriesAndOpensTheResults() {
        TabbedMain main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();

        // Passing true to setQuery submits the query; a two-character query is expected to be
        // refused with a toast.
        search.setQuery("ab", true);
        assertEquals("Ingrese al menos 3 caracteres", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the next intent off the queue, so null means "ab" started
        // nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Six characters pass the check, and the query is expected in the extra exactly as typed,
        // lowercase included.
        search.setQuery("diario", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchSiteResults.class.getName(), intent.getComponent().getClassName());
        assertEquals("diario", intent.getStringExtra("searchSite"));
    }

    @Test
    public void resultsListLocalSitesFirstAndOpenTheTappedOne() {
        SearchSiteResults activity = results("DIARIO");
        // The test treats layResult becoming visible as the end of the background search.
        waitFor(() -> activity.findViewById(R.id.layResult).getVisibility() == View.VISIBLE);
        assertEquals("Buscar \"DIARIO\"", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtBuscando).getVisibility());
        ListView list = activity.findViewById(R.id.lvwSearchSitesLocal);
        // "DIARIO" is expected to give five rows with local ones first: row 0 is in region
        // "Nacionales" with the 0xFFE8F5E9 background, and row 4 comes from another country and is
        // labelled "country - group".
        assertEquals(5, list.getCount());
        View local = list.getAdapter().getView(0, null, list);
        View other = list.getAdapter().getView(4, null, list);
        assertEquals("Nacionales", ((TextView) local.findViewById(R.id.txtRegion)).getText().toString());
        assertEquals(0xFFE8F5E9, ((ColorDrawable) local.findViewById(R.id.layRowSite).getBackground()).getColor());
        assertEquals("Argentina - Córdoba", ((TextView) other.findViewById(R.id.txtRegion)).getText().toString());

        // Clicking a row's togFavorite must store that row's idSite in the application's
        // favManager.
        local.findViewById(R.id.togFavorite).performClick();
        assertTrue(MyApplication.getInstance().favManager.Exists(((SiteDC) list.getItemAtPosition(0)).idSite));

        // Position 4 (view null, id 4) taps the fifth row; the resulting browser intent's "site"
        // extra is expected to contain the site's name.
        list.performItemClick(null, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleBrowser.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("site").contains("Diario Mediterráneo"));
    }

    @Test
    public void noResultsAndServerErrorsAreShown() {
        // "zzzz" matches nothing, so the searching label's text changes and layResult stays gone.
        SearchSiteResults none = results("zzzz");
        TextView searching = none.findViewById(R.id.txtBuscando);
        waitFor(() -> searching.getText().toString().equals("No se encontraron resultados"));
        assertEquals(View.GONE, none.findViewById(R.id.layResult).getVisibility());

        // With the HTTP server stopped, the next search cannot connect and must show the server
        // error toast; the next test's setUp starts the server again.
        TestSupport.serverDown();
        results("diario");
        waitFor(() -> "Error al comunicarse con el servidor".equals(ShadowToast.getTextOfLatestToast()));
    }
}
