package com.allavex.eyesavernightmode.anim;

import android.view.animation.Interpolator;

/**
 * An implementation of {@link android.view.animation.Interpolator} that
 * imitates a bounce when it reaches the end of the current animation.
 */
public class EyeSaverBounceInterpolator implements Interpolator {

    private double mAmplitude = 1.0;
    private double mFrequency = 10.0;

    public EyeSaverBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        // Computes 1 - e^(-t/amplitude) * cos(frequency * t). At t = 0 this gives 0, and the
        // oscillation then decays toward 1. A larger amplitude makes the bounce die out more
        // slowly.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
