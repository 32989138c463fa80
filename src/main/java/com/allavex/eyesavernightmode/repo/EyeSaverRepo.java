/*
 * Holds the app's shared on/off state behind one lazily created instance. The eye saver setting
 * and the overlay-created flag are persisted as EyeSaverUtils boolean preferences under fixed
 * keys, and both read false when never stored. The play/pause flag lives only in memory and starts
 * as false in each new process.
 */
package com.allavex.eyesavernightmode.repo;

import com.allavex.eyesavernightmode.utils.EyeSaverUtils;

public class EyeSaverRepo {

    private String setting_eyeSaverPreference = "eye_saver_preference";
    private String setting_NightMode_Overlay = "night_mode_overlay_preference";
    private boolean play_pause_clicked = false;
    private static EyeSaverRepo mEyeSaverRepo;

    public static EyeSaverRepo getInstance() {
        if (mEyeSaverRepo == null) {
            mEyeSaverRepo = new EyeSaverRepo();
        }
        return mEyeSaverRepo;
    }
    private EyeSaverRepo()
    {

    }
    public void setEyeSaverSetting(boolean b)
    {
        EyeSaverUtils.getInstance().storeStaticBooleanPreference(setting_eyeSaverPreference,b);
    }
    public boolean getEyeSaverSetting()
    {
        return EyeSaverUtils.getInstance().getStaticBooleanPreference(setting_eyeSaverPreference,false);
    }
    /**
     * EyeSaverService resets this flag to false in onCreate, since a true value stored by a killed
     * process would block creating a new overlay.
     */
    public void setOverlayViewCreated(boolean overlayViewCreated) {
        EyeSaverUtils.getInstance().storeStaticBooleanPreference(setting_NightMode_Overlay,overlayViewCreated);
    }
    public boolean getOverlayViewCreated() {
        return EyeSaverUtils.getInstance().getStaticBooleanPreference(setting_NightMode_Overlay,false);
    }
    public void setPlayPauseClicked(boolean clicked)
    {
        this.play_pause_clicked = clicked;
    }
    public boolean getPlayPauseClicked()
    {
        return play_pause_clicked;
    }
}
