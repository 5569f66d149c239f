package dalteza;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a CircularRevealWidget's reveal: while revealing, the scrim colour and the overlay drawable
 * within the reveal circle, else over the whole view.
 */
public class RevealDelegate {
    private final View view;
    private final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private CircularRevealWidget.RevealInfo revealInfo;
    private Drawable overlayDrawable;
    private boolean revealing;

    public RevealDelegate(View view) {
        this.view = view;
        scrimPaint.setColor(Color.TRANSPARENT);
    }

    public void startReveal() {
        revealing = true;
        view.invalidate();
    }

    public void cancelReveal() {
        revealing = false;
        view.invalidate();
    }

    /** Opaque only when nothing shows through: no reveal running and a solid scrim. */
    public boolean isOpaque() {
        return !revealing && Color.alpha(scrimPaint.getColor()) == 255;
    }

    public void drawReveal(Canvas canvas) {
        int save = canvas.save();
        if (revealing && revealInfo != null) {
            circle.rewind();
            circle.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
            canvas.clipPath(circle);
        }
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), scrimPaint);
        if (overlayDrawable != null) {
            overlayDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
            overlayDrawable.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        this.revealInfo = revealInfo;
        view.invalidate();
    }

    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealInfo;
    }

    public void setOverlayDrawable(Drawable drawable) {
        overlayDrawable = drawable;
        view.invalidate();
    }

    public Drawable getOverlayDrawable() {
        return overlayDrawable;
    }

    public void setScrimColor(int color) {
        scrimPaint.setColor(color);
        view.invalidate();
    }

    public int getScrimColor() {
        return scrimPaint.getColor();
    }
}
