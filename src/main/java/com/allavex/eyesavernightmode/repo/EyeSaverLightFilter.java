/*
 * Maps an ambient light reading to the red value of the overlay tint. Brightness thresholds and
 * their red values come from two integer array resources, which setRedLightFilter loads, and
 * getRedColor picks the band a reading falls into. One lazily created instance is shared, and
 * setRedLightFilter must run before getRedColor, or the arrays are still null.
 */
package com.allavex.eyesavernightmode.repo;

import android.content.Context;

import com.allavex.eyesavernightmode.R;

public class EyeSaverLightFilter {

    private static EyeSaverLightFilter mInstance;
    public static final int COLOR_BLUE = 0;
    public static final int COLOR_RED = 255;
    public static final float PER_COLOR_GREEN = 0.76f;
    public static final int ALPHA = 100;

    private int[] brightnessLevels;
    private int[] redColorLevels;

    public static EyeSaverLightFilter getInstance() {
        if (mInstance == null) {
            mInstance = new EyeSaverLightFilter();
        }
        return mInstance;
    }
    public EyeSaverLightFilter()
    {

    }
    public void setRedLightFilter(Context context)
    {
        brightnessLevels = context.getResources().getIntArray(R.array.config_autoBrightnessLevels);
        redColorLevels = context.getResources().getIntArray(R.array.config_autoBrightnessRedColorValues);
    }

    public int getRedColor(int brightness)
    {
        // Needs at least seven thresholds and eight red values: a reading below
        // brightnessLevels[0] gives redColorLevels[0], one in [brightnessLevels[i-1],
        // brightnessLevels[i]) gives redColorLevels[i], and anything matching no band gives
        // redColorLevels[7].
        return (brightness >= 0 && brightness < brightnessLevels[0]) ? redColorLevels[0] : (brightness >= brightnessLevels[0] && brightness < brightnessLevels[1]) ? redColorLevels[1] :
                (brightness >= brightnessLevels[1] && brightness < brightnessLevels[2]) ? redColorLevels[2] : (brightness >= brightnessLevels[2] && brightness < brightnessLevels[3]) ? redColorLevels[3] :
                        (brightness >= brightnessLevels[3] && brightness < brightnessLevels[4]) ? redColorLevels[4] : (brightness >= brightnessLevels[4] && brightness < brightnessLevels[5]) ? redColorLevels[5] :
                                (brightness >= brightnessLevels[5] && brightness < brightnessLevels[6]) ? redColorLevels[6] : redColorLevels[7];
    }
}
