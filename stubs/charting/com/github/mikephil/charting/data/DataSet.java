// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with its colours and value formatter. */
public abstract class DataSet<T extends Entry> {

    protected List<T> mValues;
    protected final String mLabel;
    protected final List<Integer> mColors = new ArrayList<>();
    protected IValueFormatter mValueFormatter;

    public DataSet(List<T> values, String label) {
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        setValues(values);
    }

    /** Replaces all entries. */
    public void setValues(List<T> values) {
        mValues = values != null ? new ArrayList<T>(values) : new ArrayList<T>();
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public String getLabel() {
        return mLabel;
    }

    /** Uses this one colour for every entry. */
    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    /** Entry i takes colour i, repeating from the start if there are fewer colours. */
    public void setColors(List<Integer> colors) {
        mColors.clear();
        if (colors != null) {
            mColors.addAll(colors);
        }
    }

    public int getColor(int index) {
        if (mColors.isEmpty()) {
            return Color.GRAY;
        }
        return mColors.get(index % mColors.size());
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
