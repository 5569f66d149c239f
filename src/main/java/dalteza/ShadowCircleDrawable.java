/*
 * Draws a filled, anti-aliased circle with a shadow layer whose color, offset and radius come from
 * CircleButtonProperties. The constructor sets square bounds of the real size, and onBoundsChange
 * derives center from them. draw uses the standard size for the circle's radius. Alpha and color
 * filter calls are ignored.
 */
package dalteza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.wangjie.rapidfloatingactionbutton.widget.CircleButtonProperties;

public class ShadowCircleDrawable extends Drawable {
    /**
     * Half of the shorter side of the bounds, used as both the x and y of the circle's center.
     */
    public float center;
    public Paint paint;
    public RectF bounds = new RectF();
    public Context context;
    public CircleButtonProperties shadowSpec;
    public int size;


    public ShadowCircleDrawable(Context context, CircleButtonProperties shadowSpec, int color) {
        this.context = context;
        this.shadowSpec = shadowSpec;
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        int offsetX = shadowSpec.getShadowDx();
        int offsetY = shadowSpec.getShadowDy();
        paint.setShadowLayer(shadowSpec.getShadowRadius(), offsetX, offsetY, shadowSpec.getShadowColor());

        int size = this.shadowSpec.getRealSizePx(context);
        this.size = size;
        // setBounds triggers onBoundsChange, which sets center. Without this call, center would
        // stay 0 until bounds are set from outside.
        setBounds(0, 0, size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(center, center, shadowSpec.getStandardSizePx(context) / 2, paint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports UNKNOWN because no opacity is worked out for the shadowed circle.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        // Empty or inverted rectangles are ignored, keeping the previous center.
        if (width > 0 && height > 0) {
            bounds.left = rect.left;
            bounds.right = rect.right;
            bounds.top = rect.top;
            bounds.bottom = rect.bottom;
            // For example, a 120×80 rectangle gives min(60, 40) = 40.
            center = Math.min((bounds.right - bounds.left) / 2f, (bounds.bottom - bounds.top) / 2f);
            invalidateSelf();
        }
    }

    public Paint getPaint() {
        return paint;
    }
}
