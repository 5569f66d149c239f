/*
 * A FrameLayout that passes reveal start and cancel, reveal info, the overlay drawable and the
 * scrim color to revealDelegate. Drawing and opacity fall back to the FrameLayout's own behavior
 * when the delegate is null. The other methods call the delegate directly, so it must be assigned
 * first.
 */
package dalteza;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class CircularRevealFrameLayout extends FrameLayout implements CircularRevealWidget {
    /**
     * Assigned from outside after construction, since no constructor sets it.
     */
    public RevealDelegate revealDelegate;

    protected CircularRevealFrameLayout() {
        super(null);
    }

    @Override
    public void startReveal() {
        revealDelegate.startReveal();
    }

    @Override
    public void cancelReveal() {
        revealDelegate.cancelReveal();
    }

    @Override
    public boolean isOpaque() {
        return revealDelegate!=null ? revealDelegate.isOpaque() : super.isOpaque();
    }

    @Override
    public void draw(Canvas canvas) {
        if (revealDelegate != null) {
            // With a delegate present, super.draw is not called here, so drawReveal handles all of
            // the drawing.
            revealDelegate.drawReveal(canvas);
        } else {
            super.draw(canvas);
        }

    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        revealDelegate.setRevealInfo(revealInfo);
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealDelegate.getRevealInfo();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        revealDelegate.setOverlayDrawable(drawable);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return revealDelegate.getOverlayDrawable();
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        revealDelegate.setScrimColor(color);
    }

    @Override
    public int getCircularRevealScrimColor() {
        return revealDelegate.getScrimColor();
    }

}
