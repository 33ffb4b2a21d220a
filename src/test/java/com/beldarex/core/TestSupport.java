/*
 * Keeps one SitesServer and its HttpServer in static fields shared by every test in the JVM, bound
 * to the port of R.string.url_services so the app's requests reach them. serverDown clears
 * httpServer, so the next serverUp builds a new SitesServer, which reloads the data file and
 * starts with an empty userSites.
 */
package com.beldarex.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sitesserver.SitesServer;

/** The sites server replacement at url_services, and waiting for the app's background work. */
public class TestSupport {

    private static SitesServer sitesServer;
    private static HttpServer httpServer;

    public static SitesServer serverUp() throws IOException {
        if (httpServer == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.url_services);
            sitesServer = new SitesServer("stubs/sitesserver/sites.json");
            httpServer = sitesServer.start(URI.create(url).getPort());
        }
        return sitesServer;
    }

    public static void serverDown() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
    }

    /** Runs the main looper until the condition holds (an AsyncTask works on a real thread). */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds, each of 10 ms of looper time and 10 ms of real sleep (about 10 s in
        // all). This lets the real background thread and the callbacks it posts to the main looper
        // both progress.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
