/*
 * Wraps the app's HTTP JSON service. Each public method builds a URL from the url_services string
 * resource plus a path, makes a blocking GET or POST through HttpURLConnection, and maps the JSON
 * body to entity types with Gson. Any I/O or HTTP failure is logged and rethrown wrapped in a
 * RuntimeException, so callers only see unchecked exceptions. Because the calls block until the
 * server answers, they belong off the main thread.
 */
package com.beldarex.core.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldarex.core.R;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SearchDC;
import com.beldarex.core.entities.SearchResultsDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.entities.UserSiteDC;
import com.beldarex.core.util.GsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class ServiceManager {

    private Context context;

    public ServiceManager(Context context){
        this.context =  context;
    }


    public ArrayList<GroupDC> getGroupsByDefaultCountry() {
        // The country id comes from the idCountry string resource and must parse as an integer, or
        // parseInt throws before any request is made.
        String url = String.format("/diarios/groupsByCountry?idCountry=%d", Integer.parseInt(context.getString(R.string.idCountry)));
        String localURL = this.getServiceURL(url);
        String strJson = "";
        try {
            Log.e("URL Loc:",localURL);
            strJson = getToServer(localURL);
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
            throw new RuntimeException(ex);
        }
        Gson gson = new Gson();
        // The body must be a JSON array; it is read as GroupDC[] and copied into a mutable
        // ArrayList.
        return new ArrayList<>(Arrays.asList(gson.fromJson(strJson, GroupDC[].class)));
    }

    /**
     * Makes the same request as getGroupsByDefaultCountry, but with the caller's country id.
     */
    public ArrayList<GroupDC> getGroupsByCountry(int idCountry) {
        String url = String.format("/diarios/groupsByCountry?idCountry=%d", idCountry);
        String localURL = this.getServiceURL(url);
        String strJson = "";
        try {
            Log.e("URL Loc:",localURL);
            strJson = getToServer(localURL);
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
            throw new RuntimeException(ex);
        }
        Gson gson = new Gson();
        return new ArrayList<>(Arrays.asList(gson.fromJson(strJson, GroupDC[].class)));
    }

    public ArrayList<SiteDC> getSitesByGroup(int idGroup) {
        String url = String.format("/diarios/sitesByGroup?idGroup=%d", idGroup);
        String localURL = this.getServiceURL(url);
        String strJson = "";
        try {
            Log.e("URL Loc:",localURL);
            strJson = getToServer(localURL);
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
            throw new RuntimeException(ex);
        }
        // Sites are parsed with the Gson built by GsonHelper.createWcfGson instead of a default
        // Gson.
        Gson gson = GsonHelper.createWcfGson();
        return new ArrayList<>(Arrays.asList(gson.fromJson(strJson, SiteDC[].class)));
    }

    public void addUserSite(UserSiteDC site) {
        Gson gson = new GsonBuilder().create();
        String strJson = gson.toJson(site, UserSiteDC.class);
        String localURL = this.getServiceURL("/users/addUserSite");
        try {
            Log.e("POST - URL Loc:",localURL);
            Log.e("POST - Data:",strJson);
            // Nothing is returned; a failed request shows up only as the wrapped exception.
            postToServer(localURL, strJson);
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
            throw new RuntimeException(ex);
        }
    }

    public SearchResultsDC SearchSites(SearchDC search) {
        Gson gson = new GsonBuilder().create();
        String strJson = gson.toJson(search, SearchDC.class);
        String localURL = this.getServiceURL("/diarios/SearchSites");
        try {
            Log.e("POST - URL Loc:",localURL);
            Log.e("POST - Data:",strJson);
            // Unlike addUserSite, this POST reads the response body and parses it as
            // SearchResultsDC with the GsonHelper Gson.
            String strPost = postToServerRetValue(localURL, strJson);
            Gson gsonRet = GsonHelper.createWcfGson();
            return gsonRet.fromJson(strPost, SearchResultsDC.class);
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
            throw new RuntimeException(ex);
        }
    }

    private String getServiceURL(String path) {
        // The path is appended as it is, with no separator added, so the paths passed in supply
        // their own leading slash.
        return context.getString(R.string.url_services).concat(path);
    }

    private String getToServer(String localURL) throws IOException {
        String retVal = "";
        URL url;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            url = new URL(localURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            in = connection.getInputStream();
            // Lines are read in the platform default charset and joined without their line breaks,
            // so a multi-line body comes back as one line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String readString = "";
            do {
                readString = reader.readLine();
                if (readString != null)
                    retVal += readString;
            } while (readString != null);
        } catch (Exception ex) {
            // Rethrowing passes the exception to the caller, while the finally block still closes
            // the stream and disconnects.
            throw ex;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // closing errors are ignored
                }
            }
            if (connection != null)
                connection.disconnect();
        }
        return retVal;
    }

    private void postToServer(String localURL, String post) throws Exception {
        URL url = new URL(localURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        // Only the status is read: opening the response stream throws on 4xx/5xx.
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("charset", "utf-8");
        // The fixed length is the post's byte count in the default charset, the same charset the
        // OutputStreamWriter below encodes with, so the bytes written match the declared length; a
        // mismatch would make the write fail.
        connection.setFixedLengthStreamingMode(post.getBytes().length);
        connection.setUseCaches(false);

        try {
            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            out.write(post);

            out.flush();
            out.close();
            // Opening the response stream waits for the server's answer, and closing it right away
            // throws the body away.
            connection.getInputStream().close();
        } finally {
            // Disconnect runs even when writing or opening the response fails.
            connection.disconnect();
        }
    }

    private String postToServerRetValue(String localURL, String post) throws Exception {
        URL url = new URL(localURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("charset", "utf-8");
        connection.setFixedLengthStreamingMode(post.getBytes().length);
        connection.setUseCaches(false);

        try {
            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            out.write(post);

            out.flush();
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            StringBuilder strRet = new StringBuilder();
            String inputLine;
            // Response lines are joined without line breaks.
            while ((inputLine = in.readLine()) != null) {
                strRet.append(inputLine);
            }
            in.close();
            return strRet.toString();
        } finally {
            // The connection is released whether the read succeeds or throws.
            connection.disconnect();
        }
    }

}
