/*
 * Loads and saves the single UserData record as JSON under the UserData key of the "storage"
 * SharedPreferences, and uses its interstitialCount to pace interstitial requests. getUserData
 * must run before RequestInterstitial or the parameterless saveUserData, because both use
 * internalStorage, which getUserData sets to the object it returns.
 */
package com.beldarex.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.entities.UserData;

public class StorageManager {

    public UserData internalStorage;
    private Context context;

    public StorageManager(){
    }

    public StorageManager(Context context){
        this.context =  context;
    }

    public boolean RequestInterstitial(){
        String maxCount = context.getString(R.string.interstitial_max_count);
        // Throws NumberFormatException if the interstitial_max_count resource is not an integer.
        int intMaxCount = Integer.parseInt(maxCount);
        if (internalStorage.interstitialCount < intMaxCount){
            internalStorage.interstitialCount++;
            this.saveUserData();
            Log.d("INTER REQUEST", "FALSE - Count: " + String.valueOf(internalStorage.interstitialCount) );
            return false;
        } else {
            internalStorage.interstitialCount = 1;
            this.saveUserData();
            Log.d("INTER REQUEST", "TRUE - Count: " + String.valueOf(internalStorage.interstitialCount) );
            return true;
        }
    }

    public UserData getUserData(){
        SharedPreferences pref = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        String json = pref.getString("UserData", null);
        UserData ud = new Gson().fromJson(json, UserData.class);

        if (ud  == null) {
            ud = new UserData();
            // Defaults for a first run, when no record has been saved.
            ud.lastGroupPosition = -1;
            ud.interstitialCount = 1;
        }
        internalStorage = ud;
        return  ud;
    }

    public void saveUserData(UserData ud) {
        SharedPreferences pref = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("UserData", new Gson().toJson(ud));
        editor.commit();
    }

    public void saveUserData() {
        SharedPreferences pref = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("UserData", new Gson().toJson(this.internalStorage));
        editor.commit();
    }

}
