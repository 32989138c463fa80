package com.allavex.eyesavernightmode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.allavex.eyesavernightmode.R;

/**
 * Shown on the first launch only: the icon and name, then the main screen after a short pause.
 */
public class EyeSaverSplashScreen extends Activity {

    private static final long SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(EyeSaverSplashScreen.this, EyeSaverActivity.class));
                // Finished, so that back from the main screen does not return here.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
