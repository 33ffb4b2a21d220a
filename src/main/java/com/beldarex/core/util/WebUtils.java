package com.beldarex.core.util;

import android.util.Patterns;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {

    public static boolean IsValidURL(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Asks the URL over HTTP; true when it answers with success (2xx). Throws when it can't be
     * reached.
     */
    public static boolean IsExistingURL(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }
}
