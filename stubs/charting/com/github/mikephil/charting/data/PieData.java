// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.Collections;

/** The single data set of a pie chart, with the sum of its slice sizes. */
public class PieData extends ChartData<PieDataSet> {

    private float mYValueSum;

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
        calcMinMax();
    }

    public PieDataSet getDataSet() {
        return mDataSets.get(0);
    }

    /** Sum of the slice sizes, each taken as its absolute value. */
    public float getYValueSum() {
        return mYValueSum;
    }

    @Override
    protected void calcMinMax() {
        mYValueSum = 0f;
        PieDataSet set = getDataSet();
        if (set == null) {
            return;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            mYValueSum += Math.abs(set.getEntryForIndex(i).getValue());
        }
    }
}
