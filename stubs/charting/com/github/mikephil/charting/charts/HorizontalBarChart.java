// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws bar data as horizontal bars: x positions run down the left edge with their axis labels,
 * and each bar's length is proportional to its value, with the value text at its end.
 */
public class HorizontalBarChart extends Chart<BarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    /**
     * Pinch zoom, double-tap zoom, fit-bars and grid background are only stored and never read, as
     * this stub has no touch handling; the x range is always padded by half a bar, which the
     * library does only with fit-bars on.
     */
    private boolean mPinchZoom = false;
    private boolean mDoubleTapToZoom = true;
    private boolean mFitBars = false;
    private boolean mDrawGridBackground = false;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** The value axis drawn along the top. */
    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /** The value axis drawn along the bottom. */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    private String xLabel(float x) {
        IndexAxisValueFormatter f = mXAxis.getValueFormatter();
        return f != null ? f.getFormattedValue(x, mXAxis) : String.valueOf(Math.round(x));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0) {
            return;
        }
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        RectF c = contentRect();
        boolean drawXLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();

        // Room on the left for the widest x label.
        if (drawXLabels) {
            float widest = 0f;
            for (int d = 0; d < mData.getDataSetCount(); d++) {
                IBarDataSet set = mData.getDataSetByIndex(d);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    widest = Math.max(widest, mTextPaint.measureText(xLabel(set.getEntryForIndex(i).getX())));
                }
            }
            c.left += widest + dp(4f);
        }
        if (c.width() <= 0f || c.height() <= 0f) {
            return;
        }

        float half = mData.getBarWidth() / 2f;
        float xMin = mData.getXMin() - half;
        float xRange = Math.max(mData.getXMax() + half - xMin, 1e-6f);
        float yMin = mAxisLeft.isAxisMinimumSet() ? mAxisLeft.getAxisMinimum() : Math.min(0f, mData.getYMin());
        float yMax = mData.getYMax();
        float yRange = yMax > yMin ? yMax - yMin : 1f;
        float textMid = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;

        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = c.top + (e.getX() - half - xMin) / xRange * c.height();
                float bottom = c.top + (e.getX() + half - xMin) / xRange * c.height();
                // Every bar starts at the left edge, which stands for yMin, and values below yMin
                // get zero length; the library draws each bar from zero, so negative values point
                // left of it.
                float right = c.left + (Math.max(e.getY(), yMin) - yMin) / yRange * c.width();
                float centerY = (top + bottom) / 2f;

                if (mDrawBarShadow) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawRect(c.left, top, c.right, bottom, mPaint);
                }
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(c.left, top, right, bottom, mPaint);

                if (mData.isDrawValuesEnabled()) {
                    String text = formatter != null
                            ? formatter.getFormattedValue(e.getY(), e, d, mViewPortHandler)
                            : String.valueOf(e.getY());
                    float tx = mDrawValueAboveBar ? right + dp(4f) : right - dp(4f) - mTextPaint.measureText(text);
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(text, tx, centerY - textMid, mTextPaint);
                }
                if (drawXLabels) {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(xLabel(e.getX()), c.left - dp(4f), centerY - textMid, mTextPaint);
                }
            }
        }

        // Axis lines: x down the left edge, left axis along the top, right axis along the bottom.
        mPaint.setColor(Color.GRAY);
        // Only axis lines are drawn: unlike the library, there are no grid lines and no value-axis
        // labels.
        mPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.top, c.right, c.top, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
        }
    }
}
