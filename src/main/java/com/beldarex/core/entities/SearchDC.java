package com.beldarex.core.entities;

/**
 * A search request for the server.
 */
public class SearchDC {
    public int idCountry;
    public String SearchString;
    public boolean SplitResultsByCountryOrigin;
    public String applicationId;
    public int versionCode;
    public String versionName;
}
