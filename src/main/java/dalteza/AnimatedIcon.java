package dalteza;

import android.graphics.drawable.Animatable;

/**
 * Marker interface for animatable drawables.
 */
public interface AnimatedIcon extends Animatable {
}
