package com.beldarex.core.entities;

/**
 * What the app remembers between starts, kept as JSON by StorageManager.
 */
public class UserData {
    public int lastGroupPosition;
    public int lastTabPosition;
    public int interstitialCount;
}
