// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart description; only its enabled flag is used. */
public class Description extends ComponentBase {
}
