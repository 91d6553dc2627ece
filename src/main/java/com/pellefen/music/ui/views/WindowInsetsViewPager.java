/*
 * A ViewPager that stores the latest window insets and re-applies them to each visible page on
 * every measure, so each page receives them. On API 20 and later the insets arrive as WindowInsets
 * through onApplyWindowInsets. On older versions they arrive as a Rect through fitSystemWindows
 * and are replayed through the base implementation. A change of insets is the only thing that
 * triggers a new layout.
 */
package com.pellefen.music.ui.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsViewPager extends ViewPager {

    // WindowInsets on API 20+, a Rect on older versions
    private Object mLastInsets;

    public WindowInsetsViewPager(Context context) {
        super(context);
    }

    public WindowInsetsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowInsetsViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            mLastInsets = insets;
            requestLayout();
        }
        // The consumed copy tells the caller the insets are handled; the pages get them from
        // onMeasure instead.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            if (mLastInsets == null) {
                // The view keeps its own copy rather than the caller's Rect, and later changes
                // overwrite it in place.
                mLastInsets = new Rect(insets);
            } else {
                ((Rect) mLastInsets).set(insets);
            }
            requestLayout();
        }
        // Returning true reports the insets as consumed.
        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLastInsets != null) {
            // The stored object's type matches the API branch that set it, so the casts below
            // hold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                WindowInsets lastInsets = (WindowInsets) mLastInsets;
                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        child.dispatchApplyWindowInsets(lastInsets);
                    }
                }
            } else {
                // A fresh copy is passed, so the stored Rect itself is never handed to the base
                // class.
                super.fitSystemWindows(new Rect((Rect) mLastInsets));
            }

        }
        // Insets are dispatched first, so pages are measured after they have received them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
