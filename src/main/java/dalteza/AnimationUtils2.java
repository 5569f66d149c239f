package dalteza;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the rotate and scale animations of ViewAnimations; pivots are fractions of the view's
 * own size.
 */
public class AnimationUtils2 {

    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY,
                                                  long duration, boolean fillAfter) {
        Animation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    public static Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX,
                                                 float pivotY, long duration, boolean fillAfter) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}
