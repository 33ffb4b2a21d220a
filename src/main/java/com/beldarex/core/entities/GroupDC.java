package com.beldarex.core.entities;

/**
 * A group of sites (a region) of one country, as the sites server sends it.
 */
public class GroupDC {
    public int idGroup;
    public String shortText;
}
