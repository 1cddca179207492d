// Plain stand-in for the MPAndroidChart library (not served here), with only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Locale;

/** Draws one pie data set as slices in proportion to their values, with an optional hole. */
public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadiusPercent = 55f;
    /**
     * Centre text, drag rotation and tap highlighting are only stored and never read in this stub,
     * which draws no centre text and handles no touches, unlike the library.
     */
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private int mEntryLabelColor = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Radius of the see-through ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Angle in degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum();
        RectF content = contentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        int count = set.getEntryCount();
        float[] midAngles = new float[count];

        // Slices, each separated from the next by the slice space (in dp along the rim).
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            float sweep = 360f * Math.abs(set.getEntryForIndex(i).getValue()) / total;
            float drawnSweep = count > 1 && sweep > gap ? sweep - gap : sweep;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, drawnSweep, true, mPaint);
            midAngles[i] = angle + sweep / 2f;
            angle += sweep;
        }

        float labelRadius = radius * 0.6f;
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mPaint);
            labelRadius = radius * (1f + Math.max(mHoleRadiusPercent, mTransparentCircleRadiusPercent) / 100f) / 2f;
        }

        // Entry labels, and the values below them if the data draws values.
        mTextPaint.setColor(mEntryLabelColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        float lineHeight = mTextPaint.getFontSpacing();
        for (int i = 0; i < count; i++) {
            PieEntry e = set.getEntryForIndex(i);
            double rad = Math.toRadians(midAngles[i]);
            float x = cx + (float) (labelRadius * Math.cos(rad));
            float y = cy + (float) (labelRadius * Math.sin(rad));
            if (e.getLabel() != null) {
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
            }
            if (mData.isDrawValuesEnabled()) {
                String value = mUsePercentValues
                        ? String.format(Locale.getDefault(), "%.1f %%", 100f * Math.abs(e.getValue()) / total)
                        : String.valueOf(e.getValue());
                canvas.drawText(value, x, y + lineHeight, mTextPaint);
            }
        }
    }
}
