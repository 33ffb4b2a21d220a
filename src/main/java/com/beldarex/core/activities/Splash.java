/*
 * Shows a splash screen with a randomly chosen background and a version label, then opens
 * TabbedMain and closes itself after a 1.5 second timer. Millennial Media's SDK is initialized on
 * the way out, but only when the mmedia_id resource is non-empty. Back is ignored while the splash
 * shows.
 */
package com.beldarex.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMSDK;
import com.beldarex.core.R;

import java.util.Random;

public class Splash extends Activity {

    private CountDownTimer timer;
    TextView txtVersion;
    LinearLayout laySplash;
    private boolean isBackingUp = false;

    String[] splash = {
            "splash_city1", "splash_city2", "splash_city3", "splash_city4", "splash_city5", "splash_city6"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Random r = new Random();
        // nextInt(6) yields an index from 0 to 5, so each of the six names is equally likely;
        // index 2, for example, picks "splash_city3".
        int i = r.nextInt(splash.length);
        String splashName = splash[i];

        txtVersion = (TextView) findViewById(R.id.txtVersion);
        laySplash = (LinearLayout) findViewById(R.id.laySplash);

        String versionName = "3.1";
        txtVersion.setText("Version ".concat(versionName));

        // The name is resolved to a drawable id at run time, so each listed name needs a matching
        // drawable in this package.
        int drawableResourceId = this.getResources().getIdentifier(splashName, "drawable", this.getPackageName());

        laySplash.setBackgroundResource(drawableResourceId);

        showSplash();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void showSplash() {

                // Only onFinish acts, after 1500 ms; while isBackingUp is true it restarts the
                // timer for another 1500 ms instead of leaving.
                this.timer = new CountDownTimer(1500, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isBackingUp) {
                            timer.start();
                        } else {
                            gotoMain();
                        }
                    }
                };

                this.timer.start();
    }

    private void gotoMain() {

        String mmediaId = getResources().getString(R.string.mmedia_id);

        if (mmediaId == null || mmediaId.isEmpty()) {
            // no call MMSDK

        } else {
            MMSDK.initialize(this);
        }

        Intent intent = new Intent(this, TabbedMain.class);
        // The splash finishes right after starting TabbedMain, so Back from the main screen does
        // not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed(){}
}
