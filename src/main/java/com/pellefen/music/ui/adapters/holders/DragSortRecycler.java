/*
 * Tracks one drag gesture in two stages. A touch on a handle records a candidate row, and once the
 * finger passes the touch slop that row becomes the dragged row; the RecyclerView then routes the
 * rest of the gesture to onTouchEvent. While dragging, the row is only translated and never moved
 * in the adapter. onDrawOver redraws the landing line after each move or scroll. The target
 * position is computed from the rows' layout bounds whenever it is needed, and release reports
 * (from, to) after the row's translation has been reset.
 */
package com.pellefen.music.ui.adapters.holders;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Reorders a RecyclerView's rows by dragging them by their handle (the view with the handle id).
 * A touch that starts on a handle and moves past the touch slop picks the row up; the row then
 * follows the finger and a line marks where it would land. On release the row under the finger
 * gives the target position and the listener gets (from, to), to be applied as remove(from) then
 * insert(to). A touch that does not move stays a plain tap on the row.
 * Add it as item decoration, item touch listener and scroll listener (getScrollListener()).
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * -1 means no handle id is set, and then no drag can start.
     */
    private int viewHandleId = -1;
    private OnItemMovedListener onItemMovedListener;

    /**
     * candidateView is the row whose handle was touched on ACTION_DOWN. draggedView is non-null
     * only while a drag is in progress, which every other method checks.
     */
    private View candidateView = null, draggedView = null;
    private int draggedPosition = -1;
    /**
     * downY is the touch-down y and fingerY the latest finger y, both in RecyclerView coordinates.
     * grabOffset is where within the row the finger grabbed it.
     */
    private float downY, fingerY, grabOffset;
    private final Paint linePaint = new Paint();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // The rows moved under the finger, so the dragged row is placed again.
            if (draggedView != null) {
                followFinger(recyclerView);
            }
        }
    };

    public DragSortRecycler() {
        linePaint.setColor(Color.parseColor("#E5484D"));
        linePaint.setStrokeWidth(4f);
    }

    public void setViewHandleId(int viewHandleId) {
        this.viewHandleId = viewHandleId;
    }

    public void setOnItemMovedListener(OnItemMovedListener onItemMovedListener) {
        this.onItemMovedListener = onItemMovedListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                candidateView = findHandleRow(rv, e.getX(), e.getY());
                downY = e.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts, so a horizontal move never starts a drag.
                if (candidateView != null && draggedView == null
                        && Math.abs(e.getY() - downY) > ViewConfiguration.get(rv.getContext()).getScaledTouchSlop()) {
                    int position = rv.getChildAdapterPosition(candidateView);
                    // A row with no adapter position, one being removed or not yet bound, cannot
                    // be dragged, so the gesture is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        candidateView = null;
                        return false;
                    }
                    draggedView = candidateView;
                    draggedPosition = position;
                    // Example: row top 200 and touch-down at 230 give grabOffset 30. With the
                    // finger later at 400, followFinger sets translation 400 - 30 - 200 = 170, so
                    // the row's top is drawn at 370 and the grab point stays under the finger.
                    grabOffset = downY - draggedView.getTop();
                    fingerY = e.getY();
                    // Raised so the dragged row draws above its neighbours.
                    ViewCompat.setTranslationZ(draggedView, 16f);
                    // Stops scrolling parents from taking over the gesture now that the drag owns
                    // it.
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                    followFinger(rv);
                    // Returning true makes the RecyclerView send the rest of the gesture to
                    // onTouchEvent instead of scrolling.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidateView = null;
                return false;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (draggedView == null) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                fingerY = e.getY();
                followFinger(rv);
                break;
            case MotionEvent.ACTION_UP:
                fingerY = e.getY();
                // Target and origin are read before stopDragging, which clears draggedView and
                // draggedPosition.
                int to = targetPosition(rv);
                int from = draggedPosition;
                stopDragging(rv);
                // Dropping on the row's own place, or where no row is found, reports nothing.
                if (to != RecyclerView.NO_POSITION && to != from && onItemMovedListener != null) {
                    onItemMovedListener.onItemMoved(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDragging(rv);
                break;
        }
    }

    /**
     * Requests from child views are ignored and leave the drag state as it is.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Marks the landing place: above the target row when moving up, below it when moving down.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (draggedView == null) return;
        int to = targetPosition(parent);
        if (to == RecyclerView.NO_POSITION || to == draggedPosition) return;
        // The target row may be scrolled off screen, and then no line is drawn.
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(to);
        if (holder == null) return;
        float y = to < draggedPosition ? holder.itemView.getTop() : holder.itemView.getBottom();
        c.drawLine(parent.getPaddingLeft(), y, parent.getWidth() - parent.getPaddingRight(), y, linePaint);
    }

    /**
     * The row whose handle contains the point, or null.
     */
    private View findHandleRow(RecyclerView rv, float x, float y) {
        if (viewHandleId == -1) return null;
        View row = rv.findChildViewUnder(x, y);
        if (row == null) return null;
        View handle = row.findViewById(viewHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) return null;

        // The handle's bounds in the RecyclerView's coordinates.
        float left = handle.getLeft(), top = handle.getTop();
        ViewParent parent = handle.getParent();
        // Walks up from the handle to the row and adds each ancestor's offset, because getLeft and
        // getTop are relative to the direct parent only.
        while (parent != row && parent instanceof View) {
            left += ((View) parent).getLeft();
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        // Adding the row's own position, translation included, puts the bounds in RecyclerView
        // coordinates. Example: a handle at top 8 inside a container at top 12, in a row at top
        // 200, gives a handle top of 220.
        left += row.getLeft() + row.getTranslationX();
        top += row.getTop() + row.getTranslationY();
        return x >= left && x <= left + handle.getWidth() && y >= top && y <= top + handle.getHeight() ? row : null;
    }

    private void followFinger(RecyclerView rv) {
        draggedView.setTranslationY(fingerY - grabOffset - draggedView.getTop());
        // Invalidating makes onDrawOver redraw the landing line.
        rv.invalidate();
    }

    /**
     * The position of the row under the finger, leaving out the dragged row. Above the first
     * row gives the first visible position, below the last row the last one, and the dragged
     * row's own place gives its own position.
     */
    private int targetPosition(RecyclerView rv) {
        int first = RecyclerView.NO_POSITION, last = RecyclerView.NO_POSITION;
        int firstTop = Integer.MAX_VALUE, lastBottom = Integer.MIN_VALUE;
        // One pass finds both the hit row and the topmost and bottommost rows. Rows without an
        // adapter position are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int position = rv.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            if (child.getTop() < firstTop) {
                firstTop = child.getTop();
                first = position;
            }
            if (child.getBottom() > lastBottom) {
                lastBottom = child.getBottom();
                last = position;
            }
            // The dragged row is left out, so a finger over its original slot falls through to
            // draggedPosition at the end.
            if (child != draggedView && fingerY >= child.getTop() && fingerY < child.getBottom()) {
                return position;
            }
        }
        // Example: with positions 4 to 9 on screen, a finger above row 4's top gives 4, and a
        // finger at or below row 9's bottom gives 9.
        if (first != RecyclerView.NO_POSITION && fingerY < firstTop) return first;
        if (last != RecyclerView.NO_POSITION && fingerY >= lastBottom) return last;
        return draggedPosition;
    }

    private void stopDragging(RecyclerView rv) {
        // Clears the translation and elevation so the row is back in its layout place before the
        // listener is told of any move.
        if (draggedView != null) {
            draggedView.setTranslationY(0);
            ViewCompat.setTranslationZ(draggedView, 0);
        }
        draggedView = null;
        candidateView = null;
        draggedPosition = -1;
        rv.invalidate();
    }

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }
}
