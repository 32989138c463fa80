/*
 * Holds app-wide static state: an application context, a storage folder path, one private
 * SharedPreferences file with a shared editor, and feedback email strings.
 * initializeSharedPreference must run first. It stores the context, sets the folder path to the
 * external storage root plus a string resource, and then opens the preferences. Until then,
 * getStaticPreference and getStaticPreferenceEditor return null.
 */
package com.allavex.eyesavernightmode.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.allavex.eyesavernightmode.R;

public class EyeSaverAppConstants {
    /**
     * Default path, kept until initializeSharedPreference replaces it.
     */
    private static String APP_FOLDER_PATH = "/ExampleVendor/EyeSaver";

    private static Context APPLICATION_CONTEXT;

    private static final String FILE_PREFS_NAME = "EyeSaverFilePreference";

    /**
     * Both stay null until initPreferences runs with a context already set.
     */
    private static SharedPreferences EYESAVER_STATIC_PREFERENCE;
    private static SharedPreferences.Editor EYESAVER_PREFERENCE_EDITOR;

    public static final String EMAIL_ID = "feedback@mail.example";
    public static final String SUBJECT = "Feedback";
    public static final String CHOOSERTITLE = "Send Email";

    /**
     * The private constructor keeps the class static-only.
     */
    private EyeSaverAppConstants(){

    }

    public static void setAppContext(Context pAppContext){
        APPLICATION_CONTEXT = pAppContext;
    }

    private static Context getAppContext(){
        return APPLICATION_CONTEXT;
    }

    public static String getAppFolderPath() { return APP_FOLDER_PATH; }

    public static void setAppFolderPath(String appFolderPath) { APP_FOLDER_PATH = appFolderPath; }

    public static SharedPreferences getStaticPreference(){
        return EYESAVER_STATIC_PREFERENCE;
    }

    public static SharedPreferences.Editor getStaticPreferenceEditor(){
        return EYESAVER_PREFERENCE_EDITOR;
    }

    public static void initPreferences(){
        Context pContext = getAppContext();
        // Without a stored context the preferences are left unchanged, which means null on the
        // first call.
        if(pContext != null){
            EYESAVER_STATIC_PREFERENCE = pContext.getSharedPreferences(FILE_PREFS_NAME, Context.MODE_PRIVATE);
            // Callers share this one editor through getStaticPreferenceEditor.
            EYESAVER_PREFERENCE_EDITOR = EYESAVER_STATIC_PREFERENCE.edit();
        }

    }

    public static void initializeSharedPreference(Context pContext){
        EyeSaverAppConstants.setAppContext(pContext);

        // Builds the path by plain concatenation, so the resource string has to supply its own
        // leading separator.
        final String pFolderPath = Environment.getExternalStorageDirectory().getPath() + pContext.getResources().getString(R.string.app_pref_path);
        EyeSaverAppConstants.setAppFolderPath(pFolderPath);

        //initialize the pref
        EyeSaverAppConstants.initPreferences();
    }
}
