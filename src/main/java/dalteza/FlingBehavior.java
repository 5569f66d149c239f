/*
 * Turns touch input on a CoordinatorLayout child into vertical offset changes and, on release,
 * into an animated fling. Events reach onInterceptTouchEvent and then onTouchEvent, which share
 * fields for the active pointer, the last Y and a VelocityTracker. A MOVE past the touch slop
 * starts a drag that calls scrollBy. UP starts fling, which drives an OverScroller through
 * FlingRunnable once per animation frame. Subclasses supply the bounds, whether dragging is
 * allowed, how an offset is applied, and what happens when a fling ends.
 */
package dalteza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Base behavior for a view that can be dragged and flung vertically.
 */
public abstract class FlingBehavior<V extends View> extends OffsetBehavior<V> {
    /**
     * Kept so a new fling can remove the pending one from the view's queue.
     */
    public Runnable flingRunnable;
    public OverScroller scroller;
    public boolean isBeingDragged;
    public int lastMotionY;
    public VelocityTracker velocityTracker;
    /**
     * -1 means no pointer is tracked; touchSlop at -1 means the slop hasn't been read from
     * ViewConfiguration yet.
     */
    public int activePointerId = -1;
    public int touchSlop = -1;

    /**
     * Each frame it advances the scroller, applies its Y unbounded because the scroller already
     * clamps to the fling range, and reposts itself until the scroller finishes. At that point it
     * calls onFlingFinished.
     */
    public class FlingRunnable implements Runnable {
        public final CoordinatorLayout layout;
        public final V view;

        public FlingRunnable(CoordinatorLayout coordinatorLayout, V v) {
            this.layout = coordinatorLayout;
            this.view = v;
        }

        @Override
        public void run() {
            if (view != null && FlingBehavior.this.scroller != null) {
                if (FlingBehavior.this.scroller.computeScrollOffset()) {
                    FlingBehavior.this.setViewOffsetUnbounded(this.layout, this.view, FlingBehavior.this.scroller.getCurrY());
                    ViewCompat.postOnAnimation(this.view, this);
                    return;
                }
                FlingBehavior.this.onFlingFinished(this.layout, this.view);
            }
        }
    }

    public abstract boolean canDragView(V v);

    public abstract int getMaxDragOffset(V v);

    public abstract int getMinDragOffset(V v);

    public abstract void onFlingFinished(CoordinatorLayout coordinatorLayout, V v);

    /**
     * After the view come the new offset and then the lower and upper bound, the order that
     * setViewOffsetUnbounded fills with Integer.MIN_VALUE and Integer.MAX_VALUE.
     */
    public abstract int setViewOffset(CoordinatorLayout coordinatorLayout, V v, int i, int i2, int i3);

    public abstract int getViewOffset();

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public int setViewOffsetUnbounded(CoordinatorLayout coordinatorLayout, V v, int i) {
        return setViewOffset(coordinatorLayout, v, i, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public final int scrollBy(CoordinatorLayout coordinatorLayout, V v, int i, int i2, int i3) {
        // The delta is subtracted, so offset 0 with a delta of 4 (finger moving up) requests -4.
        return setViewOffset(coordinatorLayout, v, getViewOffset() - i, i2, i3);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, V v, MotionEvent motionEvent) {
        // Read lazily because the slop needs a context, which only arrives with the first event.
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(coordinatorLayout.getContext()).getScaledTouchSlop();
        }
        // Once dragging, every MOVE (action 2) is claimed at once without repeating the slop check
        // below.
        if (motionEvent.getAction() == 2 && this.isBeingDragged) {
            return true;
        }
        switch (motionEvent.getActionMasked()) {
            // ACTION_DOWN on a draggable view records the pointer and Y but doesn't intercept yet.
            case 0:
                this.isBeingDragged = false;
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (canDragView(v) && coordinatorLayout.isPointInChildBounds(v, x, y)) {
                    this.lastMotionY = y;
                    this.activePointerId = motionEvent.getPointerId(0);
                    ensureVelocityTracker();
                }
                break;
            // UP and CANCEL end the gesture and release the tracker.
            case 1:
            case 3:
                this.isBeingDragged = false;
                this.activePointerId = -1;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case 2:
                int i = this.activePointerId;
                if (i != -1) {
                    i = motionEvent.findPointerIndex(i);
                    if (i != -1) {
                        i = (int) motionEvent.getY(i);
                        // With slop 8 and a start at Y 100, a move to 109 starts interception; a
                        // move to 106 doesn't.
                        if (Math.abs(i - this.lastMotionY) > this.touchSlop) {
                            this.isBeingDragged = true;
                            this.lastMotionY = i;
                        }
                    }
                }
                break;
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(motionEvent);
        }
        // Returning true makes the layout send the rest of the gesture to onTouchEvent.
        return this.isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, V v, MotionEvent motionEvent) {
        int x;
        int y;
        int y2;
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(coordinatorLayout.getContext()).getScaledTouchSlop();
        }
        int i = 0;
        switch (motionEvent.getActionMasked()) {
            case 0:
                x = (int) motionEvent.getX();
                y = (int) motionEvent.getY();
                // Returning false here declines the gesture, so later events of it don't reach
                // this behavior.
                if (!coordinatorLayout.isPointInChildBounds(v, x, y) || !canDragView(v)) {
                    return false;
                }
                this.lastMotionY = y;
                this.activePointerId = motionEvent.getPointerId(0);
                ensureVelocityTracker();
                break;
            case 2:
                x = motionEvent.findPointerIndex(this.activePointerId);
                if (x == -1) {
                    return false;
                }
                y2 = (int) motionEvent.getY(x);
                // Positive when the finger moves up.
                int i2 = this.lastMotionY - y2;
                if (!this.isBeingDragged) {
                    if (Math.abs(i2) > this.touchSlop) {
                        this.isBeingDragged = true;
                        // Removes the slop so the view doesn't jump by the distance already
                        // travelled: with slop 8, going from Y 100 to 88 gives 12, reduced to 4.
                        i = i2 > 0 ? i2 - this.touchSlop : i2 + this.touchSlop;
                        i2 = i;
                    }
                }
                if (this.isBeingDragged) {
                    this.lastMotionY = y2;
                    // getMaxDragOffset(v) and 0 are passed as the lower and upper bound.
                    scrollBy(coordinatorLayout, v, i2, getMaxDragOffset(v), 0);
                }
                break;
            case 1:
                if (this.velocityTracker != null) {
                    this.velocityTracker.addMovement(motionEvent);
                    // Units of 1000 give pixels per second for the active pointer, the velocity
                    // the scroller is flung with.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    // The fling range runs from -getMinDragOffset(v) up to 0.
                    fling(coordinatorLayout, v, -getMinDragOffset(v), 0, this.velocityTracker.getYVelocity(this.activePointerId));
                }
                // falls through: the drag state is reset as on cancel
            case 3:
                this.isBeingDragged = false;
                this.activePointerId = -1;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
        }
        // Placed after the switch, so DOWN's event enters the tracker just obtained, while UP and
        // CANCEL, having released it, add nothing.
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(motionEvent);
        }
        return true;
    }

    public final void ensureVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    public final boolean fling(CoordinatorLayout coordinatorLayout, V v, int i, int i2, float f) {
        // Cancels a running fling first so only one runnable drives the scroller.
        if (this.flingRunnable != null) {
            v.removeCallbacks(this.flingRunnable);
            this.flingRunnable = null;
        }
        if (this.scroller == null) {
            this.scroller = new OverScroller(v.getContext());
        }
        // Starts at getCurrentOffset() with the rounded Y velocity and no horizontal motion; i and
        // i2 are the minimum and maximum Y.
        this.scroller.fling(0, getCurrentOffset(), 0, Math.round(f), 0, 0, i, i2);
        if (this.scroller.computeScrollOffset()) {
            this.flingRunnable = new FlingRunnable(coordinatorLayout, v);
            ViewCompat.postOnAnimation(v, this.flingRunnable);
            return true;
        }
        // If the scroller has nothing to animate, the finish callback runs at once and fling
        // returns false.
        onFlingFinished(coordinatorLayout, v);
        return false;
    }
}
