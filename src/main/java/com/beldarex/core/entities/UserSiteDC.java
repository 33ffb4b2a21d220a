package com.beldarex.core.entities;

/**
 * A site added by the user, sent to the server; idGroup is set only when it is suggested.
 */
public class UserSiteDC {
    public int idGroup;
    public int idCountry;
    public String name;
    public String url;
    public boolean isSuggest;
    public String applicationId;
    public int versionCode;
    public String versionName;
}
