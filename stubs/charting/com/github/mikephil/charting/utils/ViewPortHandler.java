// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.utils;

/** Handed to value formatters by the charts; it carries nothing in this stand-in. */
public class ViewPortHandler {
}
