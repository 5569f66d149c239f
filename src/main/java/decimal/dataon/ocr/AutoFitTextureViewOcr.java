/*
 * A TextureView that, once given a width-to-height ratio, measures itself to the largest size with
 * that ratio that fits the space its parent offers. With no ratio set, it takes the full offered
 * size. setAspectRatio stores the ratio and requests a new layout, so onMeasure applies it on the
 * next pass.
 */
package decimal.dataon.ocr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureViewOcr extends TextureView {

    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureViewOcr(Context context) {
        this(context, null);
    }

    public AutoFitTextureViewOcr(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureViewOcr(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero in either part means no ratio is set. This check also keeps both divisions below
        // from dividing by zero.
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // For example, an offered size of 1080x1920 with ratio 4:3 gives 1920*4/3 = 2560,
            // which is more than 1080. The width is kept and the height becomes 1080*3/4 = 810.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
