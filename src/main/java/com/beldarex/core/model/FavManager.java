/*
 * Manages a list of favourite sites that is held in memory and stored as one JSON array in the
 * "storage" SharedPreferences under data_favSite. LoadData must run first to fill favSites. Each
 * successful add, remove or external-browser update rewrites the whole list through SaveChanges.
 * Lookups match on idSite and stop at the first hit.
 */
package com.beldarex.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldarex.core.entities.SiteDC;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FavManager {

    public ArrayList<SiteDC> favSites;
    /**
     * When true, AddSite and RemoveSite return without changing or saving anything;
     * UpdateExternalBrowser does not check it.
     */
    public boolean noChanges = false;
    private Context context;

    public FavManager(Context context){
        this.context =  context;
    }

    public void AddSite(SiteDC site){
        if (noChanges)
            return;

        // Adding a site whose idSite is already in the list does nothing and saves nothing.
        if (!this.Exists(site.idSite)){
            this.favSites.add(site);
            this.SaveChanges();
        }

    }

    public void RemoveSite(long idSite){
        if (noChanges)
            return;

        for (SiteDC site : favSites) {
            if (site.idSite == idSite){
                this.favSites.remove(site);
                this.SaveChanges();
                // Breaking right after the removal leaves the loop before the iterator would see
                // the modified list.
                break;
            }
        }
    }

    public boolean Exists(long idSite){
        for (SiteDC site : favSites) {
            if (site.idSite == idSite){
                return true;
            }
        }
        return false;
    }

    public SiteDC Get(long idSite){
        for (SiteDC site : favSites) {
            if (site.idSite == idSite){
                return site;
            }
        }
        return null;
    }

    public void UpdateExternalBrowser(long idSite, boolean isExternalBrowser){
        for (SiteDC site : favSites) {
            if (site.idSite == idSite){
                site.isExternalBrowser = isExternalBrowser;
                this.SaveChanges();
                break;
            }
        }
    }

    public ArrayList<SiteDC> GetAll(){
        return this.favSites;
    }

    public void LoadData(){
        SharedPreferences pref = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        String jsonSites = pref.getString("data_favSite", null);
        Type favSitesType = new TypeToken<ArrayList<SiteDC>>(){}.getType();
        // A missing key gives a null string, which Gson turns into null; that null is replaced
        // below by an empty list.
        this.favSites = new Gson().fromJson(jsonSites, favSitesType);
        if (this.favSites == null)
        {
            this.favSites = new ArrayList<>();
        }
    }

    public void SaveChanges(){
        SharedPreferences pref = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("data_favSite", new Gson().toJson(this.favSites));
        // apply writes in the background, while StorageManager commits synchronously.
        editor.apply();
    }
}
