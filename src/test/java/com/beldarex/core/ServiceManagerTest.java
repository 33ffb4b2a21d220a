/*
 * Calls ServiceManager directly on the test thread against the SitesServer that TestSupport
 * starts, and checks how the server's JSON maps onto GroupDC, SiteDC and SearchResultsDC. The
 * server field is the instance TestSupport holds, so a test can read what the server received
 * through its userSites list. The last test stops the server and then binds a server of its own on
 * the same port, covering both a refused connection and an HTTP error answer.
 */
package com.beldarex.core;

import static com.beldarex.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SearchDC;
import com.beldarex.core.entities.SearchResultsDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.entities.UserSiteDC;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.DateUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import sitesserver.SitesServer;

/** ServiceManager's calls against the sites server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    SitesServer server;
    ServiceManager service;

    @Before
    public void setUp() throws Exception {
        // The server is kept so aUserSiteReachesTheServer can read the requests it recorded.
        server = TestSupport.serverUp();
        service = new ServiceManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void groupsComeByCountry() {
        // The default country is expected to have three groups, with the second named as shown;
        // country 2's groups are expected to start with idGroup 4.
        ArrayList<GroupDC> local = service.getGroupsByDefaultCountry();
        assertEquals(3, local.size());
        assertEquals("Región de Valparaíso", local.get(1).shortText);
        ArrayList<GroupDC> other = service.getGroupsByCountry(2);
        assertEquals(4, other.get(0).idGroup);
        assertEquals("Córdoba", other.get(1).shortText);
    }

    @Test
    public void sitesComeByGroupWithTheirCountryGroupAndWcfDate() {
        // SitesServer adds the country, group and icon fields to every site and sends updateDate
        // as a WCF date counted back from now. The 15-day difference therefore checks that the
        // date survives ServiceManager's parsing.
        ArrayList<SiteDC> sites = service.getSitesByGroup(5);
        assertEquals(2, sites.size());
        SiteDC site = sites.get(0);
        assertEquals(501, site.idSite);
        assertEquals("http://mediterraneo.example.com", site.URL);
        assertEquals(2, site.idCountry);
        assertEquals("Argentina", site.countryName);
        assertEquals("Córdoba", site.groupName);
        assertEquals("flag_ar", site.iconText);
        assertEquals(15, DateUtil.getDateDiffInDays(site.updateDate, new Date()));
    }

    @Test
    public void searchSplitsResultsByTheRequestsCountryOnlyWhenAsked() {
        SearchDC search = new SearchDC();
        search.idCountry = 1;
        search.SearchString = "VOZ";
        search.SplitResultsByCountryOrigin = true;
        // With split on, SitesServer puts matches from idCountry 1 into ResultsLocal and every
        // other match into Results. It lowercases both sides, so "VOZ" matches regardless of case.
        SearchResultsDC split = service.SearchSites(search);
        assertEquals(1, split.ResultsLocal.size());
        assertEquals("La Voz del Biobío", split.ResultsLocal.get(0).longText);
        assertEquals(1, split.Results.size());
        assertEquals(502, split.Results.get(0).idSite);

        // With split off, every match goes to Results and ResultsLocal arrives as an empty array,
        // not null.
        search.SplitResultsByCountryOrigin = false;
        SearchResultsDC whole = service.SearchSites(search);
        assertEquals(0, whole.ResultsLocal.size());
        assertEquals(2, whole.Results.size());
    }

    @Test
    public void aUserSiteReachesTheServer() {
        UserSiteDC site = new UserSiteDC();
        site.idCountry = 1;
        site.name = "Diario Vecinal";
        site.url = "http://vecinal.example.com";
        int before = server.userSites.size();
        // The test does not assume the post has finished when addUserSite returns, so it polls.
        // Reading at index before works because the list keeps arrival order and this test adds
        // one entry.
        service.addUserSite(site);
        waitFor(() -> server.userSites.size() > before);
        JsonObject received = server.userSites.get(before);
        assertEquals("Diario Vecinal", received.get("name").getAsString());
        assertEquals("http://vecinal.example.com", received.get("url").getAsString());
    }

    @Test
    public void everyCallFailsWhenTheServerIsDownOrAnswersAnError() throws Exception {
        TestSupport.serverDown();
        // With nothing listening, each call is expected to throw a RuntimeException; the first one
        // must wrap the ConnectException.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> service.getGroupsByDefaultCountry());
        assertTrue(ex.getCause() instanceof ConnectException);
        assertThrows(RuntimeException.class, () -> service.getSitesByGroup(1));
        assertThrows(RuntimeException.class, () -> service.addUserSite(new UserSiteDC()));
        assertThrows(RuntimeException.class, () -> service.SearchSites(new SearchDC()));

        // This server binds the same port url_services names, which is free after serverDown. It
        // answers every path with 500 and no body (length -1), and addUserSite must treat that as
        // a failure. The finally block frees the port so the next setUp can bind it.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_services)).getPort();
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            assertThrows(RuntimeException.class, () -> service.addUserSite(new UserSiteDC()));
        } finally {
            failing.stop(0);
        }
    }
}
