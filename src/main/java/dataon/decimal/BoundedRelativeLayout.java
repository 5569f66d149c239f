/*
 * Caps how large this RelativeLayout may measure itself, using max width and max height dimensions
 * read from its layout attributes. onMeasure shrinks the size in each incoming MeasureSpec to the
 * bound, keeps the parent's mode, and then lets RelativeLayout measure as usual. A bound of 0
 * leaves that axis alone.
 */
package dataon.decimal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BoundedRelativeLayout extends RelativeLayout {
    public final int maxWidth;
    public final int maxHeight;

    public BoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
        // Attribute indices within the BoundedView styleable: 1 = max width, 0 = max height
        maxWidth = typedArray.getDimensionPixelSize(1, 0);
        maxHeight = typedArray.getDimensionPixelSize(0, 0);
        // Recycled only after both reads, because a TypedArray must not be used once it is
        // returned.
        typedArray.recycle();
    }

    public BoundedRelativeLayout(Context context) {
        super(context);
        // Views built in code get 0 for both bounds, which turns every cap off in onMeasure.
        maxWidth = 0; maxHeight = 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only shrinks. With maxWidth 300, a spec of AT_MOST 500 becomes AT_MOST 300 and EXACTLY
        // 500 becomes EXACTLY 300, while AT_MOST 200 passes through unchanged.
        if (BoundedRelativeLayout.this.maxWidth > 0 && BoundedRelativeLayout.this.maxWidth < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(BoundedRelativeLayout.this.maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        if (BoundedRelativeLayout.this.maxHeight > 0 && BoundedRelativeLayout.this.maxHeight < height) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(BoundedRelativeLayout.this.maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
