package com.beldarex.core.entities;

import java.util.Date;

/**
 * A news site. Sites of the server carry their group and country; user sites only name and URL.
 */
public class SiteDC {
    public long idSite;
    public String longText;
    public String URL;
    public boolean isUserSite;
    public boolean isExternalBrowser;
    public Date updateDate;
    public int idCountry;
    public String countryName;
    public String groupName;
    public String iconText;
}
