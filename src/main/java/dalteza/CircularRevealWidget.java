package dalteza;

import android.graphics.drawable.Drawable;

/**
 * A view that reveals itself in a growing circle (CircularRevealFrameLayout): the reveal's start
 * and cancel, its circle, and the scrim and overlay drawn over it.
 */
public interface CircularRevealWidget {
    void startReveal();

    void cancelReveal();

    void setRevealInfo(RevealInfo revealInfo);

    RevealInfo getRevealInfo();

    void setCircularRevealOverlayDrawable(Drawable drawable);

    void setCircularRevealScrimColor(int color);

    int getCircularRevealScrimColor();

    /** The reveal's circle: its centre and radius, in the view's pixels. */
    class RevealInfo {
        public final float centerX;
        public final float centerY;
        public final float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }
}
