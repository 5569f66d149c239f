package dalteza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A coordinator behaviour that lays its view out and reports how far the view has since moved
 * from its laid-out top (FlingBehavior flings from there).
 */
public class OffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private V view;
    private int layoutTop;

    public OffsetBehavior() {
    }

    public OffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        view = child;
        layoutTop = child.getTop();
        return true;
    }

    public int getCurrentOffset() {
        return view == null ? 0 : view.getTop() - layoutTop;
    }
}
