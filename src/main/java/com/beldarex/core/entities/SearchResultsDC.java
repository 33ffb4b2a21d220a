package com.beldarex.core.entities;

import java.util.ArrayList;

/**
 * The server's answer to a search: the sites of the local country and those of the others.
 */
public class SearchResultsDC {
    public ArrayList<SiteDC> ResultsLocal;
    public ArrayList<SiteDC> Results;
}
