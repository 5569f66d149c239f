package dalteza;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a group's children out in a grid of itemCountInRow equal columns, row by row, each row as
 * high as its tallest child. The option groups (LinearLayoutCheckbox, CopRadioGroup) hand their
 * measure and layout passes to it when a row count is set.
 */
public class GridHelper {
    private int itemCountInRow;
    private int contentWidth;
    private int contentHeight;

    public GridHelper(int itemCountInRow) {
        this.itemCountInRow = itemCountInRow;
    }

    public void setItemCountInRow(int itemCountInRow) {
        this.itemCountInRow = itemCountInRow;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int resolveDimension(int measureSpec, int size) {
        return View.resolveSize(size, measureSpec);
    }

    private int columnWidth(ViewGroup parent, int width) {
        return Math.max(0, (width - parent.getPaddingLeft() - parent.getPaddingRight()) / Math.max(1, itemCountInRow));
    }

    public void measureChildren(int widthMeasureSpec, int heightMeasureSpec, ViewGroup parent) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int column = columnWidth(parent, width);
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(column, View.MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = parent.getPaddingTop() + parent.getPaddingBottom();
        int rowHeight = 0;
        int inRow = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            child.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++inRow == Math.max(1, itemCountInRow)) {
                height += rowHeight;
                rowHeight = 0;
                inRow = 0;
            }
        }
        contentWidth = width;
        contentHeight = height + rowHeight;
    }

    public void layoutChildren(boolean changed, int l, int t, int r, int b, ViewGroup parent) {
        int column = columnWidth(parent, r - l);
        int x = parent.getPaddingLeft();
        int y = parent.getPaddingTop();
        int rowHeight = 0;
        int inRow = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            x += column;
            if (++inRow == Math.max(1, itemCountInRow)) {
                x = parent.getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
                inRow = 0;
            }
        }
    }
}
