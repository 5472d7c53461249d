package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's Easing: only the option the pollen calendar names.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }
}
