/*
 * Wraps boolean preference reads and writes, made through the editor and preferences that
 * EyeSaverAppConstants exposes, and shows styled toasts, all behind one lazily created shared
 * instance. Preference failures are logged and swallowed, so a failed read yields the caller's
 * default and a failed write is lost. Toasts are built inside a Runnable posted to the activity's
 * UI thread, so callers on any thread can request one.
 */
package com.allavex.eyesavernightmode.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavex.eyesavernightmode.R;
import com.allavex.eyesavernightmode.constants.EyeSaverAppConstants;

public class EyeSaverUtils {

    private static EyeSaverUtils mEyeSaverUtils = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EyeSaverUtils getInstance()
    {
        if(mEyeSaverUtils == null)
            mEyeSaverUtils = new EyeSaverUtils();
        return  mEyeSaverUtils;
    }

    private EyeSaverUtils()
    {

    }

    public void storeStaticBooleanPreference(final String key, boolean value)
    {
        // Both the put and the commit sit in one try, so an exception from either is only logged
        // under the "SHARED PREFERENCE ERROR" tag.
        try
        {
            EyeSaverAppConstants.getStaticPreferenceEditor().putBoolean(key, value);
            EyeSaverAppConstants.getStaticPreferenceEditor().commit();
        }
        catch (Exception e)
        {
            Log.e("SHARED PREFERENCE ERROR", e.toString());
        }
    }

    public boolean getStaticBooleanPreference(final String key, boolean defaultValue)
    {
        // Seeded with the default so the catch path returns it unchanged; for example, a failing
        // read with default false returns false.
        boolean value = defaultValue;
        try
        {
            value =  EyeSaverAppConstants.getStaticPreference().getBoolean(key, defaultValue);
        }
        catch (Exception e)
        {
            Log.e("SHARED PREFERENCE ERROR", e.toString());
        }
        return value;
    }

    public void showCustomToast(final Activity mActivityInstance, final String message,
                                final boolean isLongDuration) {
        // A null activity makes the call do nothing: no toast is shown and nothing is logged.
        if (mActivityInstance != null) {

            mActivityInstance.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int toastDuration = isLongDuration ? Toast.LENGTH_LONG
                            : Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(mActivityInstance, message, toastDuration);
                    LinearLayout toastLayout = (LinearLayout) toast
                            .getView();
                    // When getView returns null, the toast is shown with its default look and no
                    // styling.
                    if (toastLayout != null) {
                        toastLayout.setBackgroundColor(mActivityInstance.getResources().getColor(R.color.ColorOrange));
                        // The message text is taken as the layout's first child and enlarged to
                        // size 18.
                        TextView toastTVMessage = (TextView) toastLayout
                                .getChildAt(0);
                        toastTVMessage.setTextSize(18);
                    }
                    toast.show();
                }
            });
        }
    }

}
