// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.animation;

/** Holds the easing names that animateY accepts. */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
