/*
 * Draws progress as two rectangles: a translucent track across the whole padded area and, over it,
 * an accent-coloured fill covering the progress share of that width. setProgress stores a clamped
 * value and asks for a redraw only when that value changes. onMeasure gives the view a default
 * height of 3dp whenever its height is not fixed by the parent.
 */
package com.pellefen.music.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pellefen.music.R;

/**
 * A thin horizontal line filled from the left up to the progress, a percentage from 0 to 100.
 */
public class LineProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always within 0–100, because it is only written through setProgress.
     */
    private int progress = 0;

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Values outside 0–100 are clamped, so a negative progress draws an empty line.
     */
    public void setProgress(int progress) {
        int clamped = Math.max(0, Math.min(100, progress));
        // Skipping equal values avoids a redraw when the same progress is reported repeatedly.
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With wrap_content the line is 3dp high.
        int defaultHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        // The width follows the parent's spec. resolveSize uses the 3dp height for UNSPECIFIED,
        // caps it at the spec size for AT_MOST, and ignores it for EXACTLY.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, trackPaint);
        // The fill ends at progress/100 of the padded width. With 200px between the paddings and
        // progress 25, it covers 50px from the left edge.
        canvas.drawRect(left, top, left + (right - left) * progress / 100f, bottom, fillPaint);
    }
}
