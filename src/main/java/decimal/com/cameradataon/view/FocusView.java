/*
 * Draws a dark overlay over the whole view with one clear hole in it: a circle, a wide rectangle
 * or a large rectangle, chosen by templateId. On each onDraw the shared maskPath is reset and one
 * draw method builds the hole shape into it. That method sets an inverse fill type on the path,
 * clips the canvas to it and fills the clip with maskColor, so only the area outside the hole is
 * tinted. setCameraTemplateId swaps the shape and redraws.
 */
package decimal.com.cameradataon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import dalteza.SizeConstants;

import org.jetbrains.annotations.NotNull;

public final class FocusView extends View {
    /**
     * Reused across frames. onDraw must reset it before any draw method adds a shape.
     */
    public final Path maskPath = new Path();
    public int templateId;
    public Paint holePaint;
    public Paint maskPaint;
    public Paint borderPaint;
    public Paint textPaint;
    /**
     * Static, so a change to it affects every FocusView the next time one is drawn.
     */
    @NotNull
    public static String maskColor = "#b9000000";

    public static final FocusView.Companion Companion = new FocusView.Companion();

    public FocusView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints();
    }

    public FocusView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    public FocusView(@NotNull Context context, int templateId) {
        super(context);
        this.templateId = templateId;
        this.initPaints();
    }

    /**
     * Colour 0 is fully transparent and -1 is opaque white. Only the border and text paints are
     * visible.
     */
    public final void initPaints() {
        this.holePaint = new Paint();
        this.holePaint.setColor(0);
        this.holePaint.setStrokeWidth(10.0F);
        this.maskPaint = new Paint();
        this.maskPaint.setColor(0);
        this.maskPaint.setStrokeWidth(10.0F);
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Style.STROKE);
        this.borderPaint.setColor(-1);
        this.borderPaint.setStrokeWidth(5.0F);
        this.textPaint = new Paint();
        this.textPaint.setColor(-1);
    }



    /**
     * The circle is centred on the canvas with a radius of width / 2.5. A 1000-pixel-wide canvas
     * gives a radius of 400, so the circle spans 800 pixels.
     */
    public final void drawCircleFocus(Canvas canvas) {
        int boxHalfWidth = canvas.getWidth() / 2;
        int boxHalfHeight = canvas.getHeight() / 2;
        float radius = (float)canvas.getWidth() / 2.5f;
        this.maskPath.addCircle((float)boxHalfWidth, (float)boxHalfHeight, radius, Direction.CW);
        // Inverse fill keeps everything outside the circle, so the overlay leaves the circle clear
        this.maskPath.setFillType(FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(this.maskPath, this.maskPaint);
        // Clipping to the inverse path means the drawColor below paints only outside the circle.
        canvas.clipPath(this.maskPath);
        canvas.drawColor(Color.parseColor(maskColor));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize((float)40);
    }

    /**
     * The hole is two thirds of the width and one fifth of the height, centred on the canvas. On a
     * 1080x1920 canvas it runs from x 181 to 901 and y 769 to 1153. Each edge is shifted by one
     * pixel. The white border is drawn first and stays visible because it lies on the hole edge.
     */
    public final void drawHorizontalFocus(Canvas canvas) {
        int boxHalfWidth = canvas.getWidth() / 2;
        int boxHalfHeight = canvas.getHeight() / 2;
        int width = canvas.getWidth() / 3;
        int height = canvas.getHeight() / 10;
        this.maskPath.addRect((float)boxHalfWidth - width + 1.0F,(float)boxHalfHeight - height + 1.0F,  (float)boxHalfWidth + width + 1.0F, (float)boxHalfHeight + height + 1.0F, Direction.CW);
        this.maskPath.setFillType(FillType.INVERSE_EVEN_ODD);
        Rect holeRect = new Rect(boxHalfWidth - width, boxHalfHeight - height, boxHalfWidth + width, boxHalfHeight + height);
        canvas.drawRect((float)boxHalfWidth - width + 1.0F,(float)boxHalfHeight - height + 1.0F,  (float)boxHalfWidth + width + 1.0F, (float)boxHalfHeight + height + 1.0F, this.borderPaint);
        canvas.drawPath(this.maskPath, this.maskPaint);
        canvas.clipPath(this.maskPath);
        canvas.drawColor(Color.parseColor(maskColor));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize((float)40);
    }

    /**
     * The left and top edges are divided by 1.5, while the right and bottom edges use the centre
     * plus the offset. On a 1080-wide canvas the offset is 432, so the hole runs from x 72 to 973.
     */
    public final void drawSquareFocus(Canvas canvas) {
        int boxHalfWidth = canvas.getWidth() / 2;
        int boxHalfHeight = canvas.getHeight() / 2;
        int width = canvas.getWidth() * 2 / 5;
        int height = canvas.getHeight() * 2 / 5;

        this.maskPath.addRect((boxHalfWidth - width) / 1.5f,(boxHalfHeight - height) / 1.5f,  (float)boxHalfWidth + width + 1.0F, (float)boxHalfHeight + height + 1.0F, Direction.CW);
        this.maskPath.setFillType(FillType.INVERSE_EVEN_ODD);
        canvas.drawRect((boxHalfWidth - width) / 1.5f,(boxHalfHeight - height) / 1.5f,  (float)boxHalfWidth + width + 1.0F, (float)boxHalfHeight + height + 1.0F, this.borderPaint);
        canvas.drawPath(this.maskPath, this.maskPaint);
        canvas.clipPath(this.maskPath);
        canvas.drawColor(Color.parseColor(maskColor));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize((float)40);
    }

    @Override
    public void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        // Without this reset, shapes from earlier frames would build up in the path and distort
        // the clip.
        this.maskPath.reset();
        // A templateId that matches none of the three constants leaves the view with nothing
        // drawn.
        if (this.templateId == SizeConstants.CIRCLE_TEMPLATE_ID) {
            this.drawCircleFocus(canvas);
        } else if (this.templateId == SizeConstants.SQUARE_TEMPLATE_ID) {
            this.drawSquareFocus(canvas);
        } else if (this.templateId == SizeConstants.HORIZONTAL_TEMPLATE_ID) {
            this.drawHorizontalFocus(canvas);
        }

    }

    /**
     * invalidate schedules onDraw, so the new shape appears on the next frame.
     */
    public final void setCameraTemplateId(int templateId) {
        this.templateId = templateId;
        this.invalidate();
    }

    static {
        maskColor = "#b9000000";
    }

    public static final class Companion {
        public Companion() {
        }

    }
}
