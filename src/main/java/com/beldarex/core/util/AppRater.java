/*
 * Keeps its state in the private preferences file "apprater": "launch_count" counts calls to
 * app_launched and "dontshowagain" stops everything once set. Each call first checks the flag,
 * then increments and commits the count, and only then builds the dialog, so the count is already
 * stored when the prompt appears. The three buttons write back to the same preferences.
 */
package com.beldarex.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.beldarex.core.R;

/**
 * Counts the app's launches and, once they reach LAUNCHES_UNTIL_PROMPT, asks the user to rate the
 * app: rate now, later (counting starts again) or never.
 */
public class AppRater {

    /**
     * Example: calls one to four store 1 to 4 and return; the fifth stores 5, which is not below
     * 5, so the dialog shows. A dismissal with no button leaves the count at 5 or more, so the
     * next launch prompts again.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set the method returns before counting, so "launch_count" stays frozen.
        if (prefs.getBoolean("dontshowagain", false))
            return;

        int launchCount = prefs.getInt("launch_count", 0) + 1;
        // commit writes synchronously, so the new count is stored before the dialog is built.
        prefs.edit().putInt("launch_count", launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT)
            return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.text_rate_message)
                .setPositiveButton(R.string.text_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store page is opened, so this launch's
                        // prompt is the last one.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=".concat(context.getPackageName()))));
                    }
                })
                .setNeutralButton(R.string.text_rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A reset to 0 restarts the cycle: the prompt returns on the fifth launch
                        // after this one.
                        prefs.edit().putInt("launch_count", 0).commit();
                    }
                })
                .setNegativeButton(R.string.text_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
