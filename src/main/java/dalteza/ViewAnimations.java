/*
 * Plays short feedback animations on a view and does nothing for a null view. One turns the view
 * 45 degrees away from or back to its start; the other is a pulse that shrinks the view to 0.85
 * and grows it back by chaining two scale animations through a listener.
 */
package dalteza;

import android.view.View;
import android.view.animation.Animation;

public class ViewAnimations {

    public static void startRotation(final View view, final boolean clockwise) {
        if (view != null) {
            // When clockwise the angle runs from 0 to 45, otherwise from 45 back to 0, so
            // alternating calls undo each other.
            Animation rotation = AnimationUtils2.createRotateAnimation(clockwise ? 0 : 45, clockwise ? 45 : 0, 0.5f, 0.5f, 200, true);
            view.startAnimation(rotation);
        }
    }

    public static void startPulse(final View view) {
        if (view != null) {
            final Animation grow = AnimationUtils2.createScaleAnimation(1, 0.85f, 1, 0.85f, 0.5f, 0.5f, 100, false);
            final Animation shrink = AnimationUtils2.createScaleAnimation(0.85f, 1, 0.85f, 1, 0.5f, 0.5f, 100, false);
            view.startAnimation(grow);
            // When the first scale ends, the second starts and takes the view from 0.85 back to
            // full size.
            grow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(shrink);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
