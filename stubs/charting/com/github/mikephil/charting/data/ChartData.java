// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data sets of one chart, with the value text settings and cached ranges. */
public abstract class ChartData<T> {

    protected final List<T> mDataSets;
    protected float mValueTextSize = 10f;
    protected boolean mDrawValues = true;

    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets != null ? new ArrayList<T>(dataSets) : new ArrayList<T>();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** Text size of drawn values, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /** Recomputes the cached ranges after the entries changed. */
    public void notifyDataChanged() {
        calcMinMax();
    }

    protected abstract void calcMinMax();
}
