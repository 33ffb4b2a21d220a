// Stand-in for the sites server that ServiceManager calls at R.string.url_services, which can't be
// had here: a small HTTP server over the countries, groups and sites of a data file (sites.json
// beside this file). Start it from the project's root with
//   java -cp target/classes:<gson jar> sitesserver.SitesServer [port] [data file]
// (defaults 8735 and stubs/sitesserver/sites.json, which match url_services).
package sitesserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SitesServer {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private final JsonArray countries;
    /** The user sites received by /users/addUserSite, in arrival order. */
    public final List<JsonObject> userSites = new CopyOnWriteArrayList<>();

    public SitesServer(String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            countries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("countries");
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8735;
        String dataFile = args.length > 1 ? args[1] : "stubs/sitesserver/sites.json";
        new SitesServer(dataFile).start(port);
        System.out.println("Sites server on http://localhost:" + port + " with " + dataFile);
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/diarios/groupsByCountry", exchange -> reply(exchange, groupsByCountry(intParam(exchange, "idCountry"))));
        server.createContext("/diarios/sitesByGroup", exchange -> reply(exchange, sitesByGroup(intParam(exchange, "idGroup"))));
        server.createContext("/diarios/SearchSites", exchange -> reply(exchange, searchSites(readBody(exchange))));
        server.createContext("/users/addUserSite", exchange -> {
            JsonObject userSite = readBody(exchange);
            userSites.add(userSite);
            System.out.println("User site: " + userSite);
            reply(exchange, null);
        });
        server.start();
        return server;
    }

    JsonArray groupsByCountry(int idCountry) {
        JsonArray result = new JsonArray();
        for (JsonElement country : countries) {
            if (country.getAsJsonObject().get("idCountry").getAsInt() == idCountry) {
                for (JsonElement group : country.getAsJsonObject().getAsJsonArray("groups")) {
                    JsonObject groupDC = new JsonObject();
                    groupDC.add("idGroup", group.getAsJsonObject().get("idGroup"));
                    groupDC.add("shortText", group.getAsJsonObject().get("shortText"));
                    result.add(groupDC);
                }
            }
        }
        return result;
    }

    JsonArray sitesByGroup(int idGroup) {
        JsonArray result = new JsonArray();
        for (JsonObject site : allSites()) {
            if (site.remove("idGroup").getAsInt() == idGroup)
                result.add(site);
        }
        return result;
    }

    /** The sites whose name holds SearchString, ignoring case; split by the request's country. */
    JsonObject searchSites(JsonObject search) {
        String text = search.get("SearchString").getAsString().toLowerCase();
        boolean split = search.get("SplitResultsByCountryOrigin").getAsBoolean();
        int idCountry = search.get("idCountry").getAsInt();
        JsonArray local = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonObject site : allSites()) {
            site.remove("idGroup");
            if (site.get("longText").getAsString().toLowerCase().contains(text))
                (split && site.get("idCountry").getAsInt() == idCountry ? local : others).add(site);
        }
        JsonObject result = new JsonObject();
        result.add("ResultsLocal", local);
        result.add("Results", others);
        return result;
    }

    /** Every site as a SiteDC, plus its idGroup. */
    private List<JsonObject> allSites() {
        List<JsonObject> sites = new ArrayList<>();
        for (JsonElement c : countries) {
            JsonObject country = c.getAsJsonObject();
            for (JsonElement g : country.getAsJsonArray("groups")) {
                JsonObject group = g.getAsJsonObject();
                for (JsonElement s : group.getAsJsonArray("sites")) {
                    JsonObject data = s.getAsJsonObject();
                    JsonObject site = new JsonObject();
                    site.add("idSite", data.get("idSite"));
                    site.add("longText", data.get("longText"));
                    site.add("URL", data.get("URL"));
                    site.addProperty("isUserSite", false);
                    site.addProperty("isExternalBrowser", false);
                    site.addProperty("updateDate", wcfDate(new Date(System.currentTimeMillis()
                            - data.get("updatedDaysAgo").getAsLong() * MILLIS_PER_DAY)));
                    site.add("idCountry", country.get("idCountry"));
                    site.add("countryName", country.get("name"));
                    site.add("groupName", group.get("shortText"));
                    site.add("iconText", country.get("iconText"));
                    site.add("idGroup", group.get("idGroup"));
                    sites.add(site);
                }
            }
        }
        return sites;
    }

    /** The WCF JSON date form: "/Date(milliseconds+zzzz)/". */
    static String wcfDate(Date date) {
        return "/Date(" + date.getTime() + new SimpleDateFormat("Z").format(date) + ")/";
    }

    private static int intParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2)
                    return Integer.parseInt(kv[1]);
            }
        }
        return -1;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void reply(HttpExchange exchange, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
