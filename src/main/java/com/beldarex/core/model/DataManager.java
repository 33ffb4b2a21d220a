/*
 * Keeps per-app user state and an in-memory group cache that all DataManager instances share
 * through static fields. Every constructor replaces the shared StorageManager and reloads UserData
 * from storage. Each position setter writes the whole UserData record back at once.
 */
package com.beldarex.core.model;

import android.content.Context;

import com.beldarex.core.R;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.UserData;

import java.util.ArrayList;

public class DataManager {

    private static StorageManager myStorage;
    private static UserData myUserData;
    private static ArrayList<GroupDC> cacheGroups;
    MyApplication myApp = MyApplication.getInstance();
    /**
     * Field initializers run before either constructor body, so context is already set when the
     * constructors build the StorageManager.
     */
    private Context context = myApp.getApplicationContext();

    public DataManager() {
        myStorage = new StorageManager(context);
        myUserData = myStorage.getUserData();
    }

    // The passed context is ignored; the application context is always used.
    public DataManager(Context activity) {
        myStorage = new StorageManager(this.context);
        myUserData = myStorage.getUserData();
    }

    public boolean IsInterstitialEnabled(){
        // True only when the admob_type string resource equals "2".
        return context.getResources().getString(R.string.admob_type).equals("2");
    }

    public boolean RequestInterstitial(){
        // myUserData is the same object that StorageManager holds as internalStorage, so saving
        // the counter also saves any position changes made here.
        return myStorage.RequestInterstitial();
    }

    public int getGroupLastPosition(){
        return myUserData.lastGroupPosition;
    }

    public int getTabLastPosition(){
        return myUserData.lastTabPosition;
    }

    public void setGroupLastPosition(int pos) {
        myUserData.lastGroupPosition = pos;
        myStorage.saveUserData(myUserData);
    }

    public void setTabLastPosition(int pos) {
        myUserData.lastTabPosition = pos;
        myStorage.saveUserData(myUserData);
    }

    public void setCacheGroups(ArrayList<GroupDC> list) {
        DataManager.cacheGroups = list;
    }

    public ArrayList<GroupDC> getCacheGroups(){
        // A missing list, including one cleared with setCacheGroups(null), is replaced with an
        // empty one, so this never returns null.
        if (cacheGroups == null)
            cacheGroups = new ArrayList<>();
        return cacheGroups;
    }

}
