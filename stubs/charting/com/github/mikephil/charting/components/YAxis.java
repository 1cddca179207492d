// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.components;

/** A y axis; the value axis of a horizontal bar chart. */
public class YAxis extends AxisBase {
}
