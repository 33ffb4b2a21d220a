package com.beldarex.core.app;

import android.app.Application;
import android.content.Context;

import com.beldarex.core.model.FavManager;

/**
 * The application object. It loads the favourites once at start, so every screen shares one list.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    public FavManager favManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        favManager = new FavManager(this);
        favManager.LoadData();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
