/*
 * Draws a white outline around a centered capture box that is two-fifths of the view's width and
 * height. Everything outside the box is tinted with a semi-transparent dark color. Every
 * constructor creates the paints. Each onDraw resets the shared path and rebuilds the mask from
 * the current canvas size.
 */
package decimal.dataon.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class DocumentView extends View {

  public Paint guidePaint = null;

  public Paint maskPaint = null;
  public Paint borderPaint = null;
  public Paint labelPaint = null;
  public Path maskPath = new Path();


  public DocumentView(Context context) {
    super(context);
    initPaints();
  }

  public DocumentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public DocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaints();
  }

  public DocumentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPaints();
  }

  public final void initPaints() {

    guidePaint = new Paint();
    guidePaint.setColor(Color.TRANSPARENT);
    guidePaint.setStrokeWidth(10);
    maskPaint = new Paint();
    maskPaint.setColor(Color.TRANSPARENT);
    maskPaint.setStrokeWidth(10);

    borderPaint = new Paint();
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(Color.WHITE);
    borderPaint.setStrokeWidth(5);

    labelPaint = new Paint();
    labelPaint.setColor(Color.WHITE);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The path is a field reused on every frame. Without the reset, each draw would add another
    // rectangle to it.
    maskPath.reset();
    drawMask(canvas);
  }

  // Outlines the capture box and darkens everything outside it
  public final void drawMask(Canvas canvas) {

    int centerX = canvas.getWidth() / 2;
    int centerY = canvas.getHeight() / 2;

    // For example, on a 1000x2000 canvas the box is 400x800 around (500, 1000), so it spans from
    // (300, 600) to (700, 1400).
    int boxWidth = canvas.getWidth() * 2/5;
    int boxHeight = canvas.getHeight() * 2/5;

    maskPath.addRect(centerX - boxWidth/2.0f, centerY - boxHeight/2.0f, centerX + boxWidth/2.0f, centerY + boxHeight/2.0f, Path.Direction.CW);


    // The inverse fill makes the path cover the area outside the rectangle. Clipping to it
    // therefore confines the following drawColor to the region outside the box.
    maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    // The outline is drawn before the clip is applied, so the clip does not cut it away.
    canvas.drawRect(centerX - boxWidth/2.0f, centerY - boxHeight/2.0f, centerX + boxWidth/2.0f, centerY + boxHeight/2.0f, borderPaint);
    canvas.drawPath(maskPath, maskPaint);
    canvas.clipPath(maskPath);
    canvas.drawColor(Color.parseColor("#b9000000"));

    labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    labelPaint.setTextSize(40);
  }
}
