package com.beldarex.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.beldarex.core.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps each site's favicon as a PNG file named by its idSite in the app's private storage.
 */
public class FavIconManager {

    private static File getFile(long idSite) {
        File dir = new File(MyApplication.getAppContext().getFilesDir(), "favicons");
        dir.mkdirs();
        return new File(dir, String.valueOf(idSite).concat(".png"));
    }

    public static void SaveFavIcon(Bitmap icon, long idSite) {
        try (FileOutputStream out = new FileOutputStream(getFile(idSite))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ex) {
            Log.e("FavIconManager", ex.toString());
        }
    }

    /**
     * Null when no favicon was saved for the site.
     */
    public static Bitmap GetFavIcon(long idSite) {
        File file = getFile(idSite);
        if (!file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getPath());
    }
}
