package com.allavex.eyesavernightmode.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class EyeSaverEntry extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "firstRun" flag is stored as true after the first launch. A missing value reads as
        // false, which means the splash screen should be shown.
        SharedPreferences pref = getSharedPreferences("prefs",MODE_PRIVATE);
        if(!pref.getBoolean("firstRun",false)) { //Check if this is first launch of the app
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("firstRun",true); //update the boolean value
            // commit() writes the flag synchronously, so it is saved before the splash screen
            // starts.
            edit.commit();
            startActivity(new Intent(this, EyeSaverSplashScreen.class)); //showing the splash screen.
        }
        else {
            startActivity(new Intent(this, EyeSaverActivity.class));
        }
    }
}
