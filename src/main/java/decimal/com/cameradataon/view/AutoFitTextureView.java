/*
 * Keeps a TextureView at a chosen width-to-height ratio. setAspectRatio stores the ratio and asks
 * for a new layout. onMeasure then shrinks one side so the view fits within the size it was
 * offered.
 */
package decimal.com.cameradataon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AutoFitTextureView extends TextureView {
    public int ratioWidth;
    public int ratioHeight;

    public AutoFitTextureView(@NotNull Context context) {
        this(context, null, 0);
    }

    public AutoFitTextureView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Zero is allowed for either side and turns ratio fitting off. requestLayout makes onMeasure
     * run again with the new values.
     */
    public final void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    // Fits the view inside the measured bounds while keeping the ratio set by setAspectRatio.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // With no ratio set, the view takes the whole offered size.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the full width when it is the tighter side. With 1080x1920 offered and a 3:4
            // ratio, 1920*3/4 = 1440 and 1080 < 1440, so the view becomes 1080x1440. Integer
            // division truncates any fractional pixel.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
