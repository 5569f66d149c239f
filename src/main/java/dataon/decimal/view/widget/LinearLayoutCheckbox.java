/*
 * Arranges the CheckBox views supplied by a CheckboxAdapter in one of three modes. When
 * defaultLayout is set, it uses plain LinearLayout behaviour. When itemCountInRow is non-zero, a
 * GridHelper grid does the work; otherwise the view runs its own measure and layout pass. In that
 * pass, onMeasure records one height per row in rowHeights and onLayout walks the visible children
 * again in the same order, so both methods must agree on where rows break. The view observes its
 * adapter and rebuilds its children whenever the adapter notifies.
 */
package dataon.decimal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import dalteza.CheckboxAdapter;
import dalteza.GridHelper;

public class LinearLayoutCheckbox extends LinearLayout implements Observer{
    /**
     * In the custom pass, true puts each visible child on its own row. False lets children flow
     * left to right and wrap when a row is full.
     */
    public boolean horizontal=true;
    
    /**
     * Set through setWeight. True hands measuring and layout to LinearLayout.
     */
    public boolean defaultLayout=false;
    public GridHelper gridHelper;

    /**
     * 0 selects the custom pass. Any other value has GridHelper place that many items per row.
     */
    public int itemCountInRow=0;
    public CheckboxAdapter adapter;
    /**
     * Filled by onMeasure, one entry per row, and read in the same order by onLayout.
     */
    public List<Integer> rowHeights;

    public LinearLayoutCheckbox(Context context) {
        super(context);
        gridHelper = new GridHelper(0);
        initAdapter(context);
    }

    public LinearLayoutCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridHelper = new GridHelper(0);

        initAdapter(context);
    }

    public LinearLayoutCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridHelper = new GridHelper(0);
        initAdapter(context);
    }

    public final void initAdapter(Context mContext){
        rowHeights = new ArrayList<Integer>();
        // setAdapter registers this view as the adapter's observer and fills in the children right
        // away.
        setAdapter(new CheckboxAdapter(mContext) {
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if(!defaultLayout){
            // With no adapter, children are left where they are.
            if (adapter == null) {
                return;
            }

            if (itemCountInRow != 0) {
                gridHelper.layoutChildren(changed, l, t, r, b, this);
            }
            else {
                // Starts from the measured width and widens to any child that is wider, matching
                // onMeasure.
                int rowWidth = getMeasuredWidth();
                int xpos = getPaddingLeft();
                int childCount = getChildCount();

                int idx = 0;
                int ypos = getPaddingTop();
                // Height of the first row, or 0 when onMeasure recorded no rows.
                int rowHeight = rowHeights.size() > 0 ? rowHeights.get(idx) : 0;
                boolean firstVisible = true;

                for (int i = 0; i < childCount; i++) {
                    View view = getChildAt(i);
                    MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();

                    if (view.getVisibility() == View.GONE) {
                        continue;
                    }
                    int childW = layoutParams.leftMargin + view.getMeasuredWidth() + layoutParams.rightMargin;
                    int childH = view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                    if (childW > rowWidth) {
                        rowWidth = childW;
                    }

                    if (horizontal) {
                        // Every visible child after the first moves down by the previous row's
                        // height and returns to the left padding.
                        if (!firstVisible) {
                            ypos += rowHeight;
                            idx++;
                            rowHeight = rowHeights.get(idx);
                            xpos = getPaddingLeft();
                        }
                        firstVisible = false;
                        xpos += childW;
                    }
                    else {
                        xpos += childW;
                        // A child that would overrun the right padding wraps to the next row. e.g.
                        // width 300, padding 10 on each side, children 120 wide: after two
                        // children xpos is 250, the third takes it to 370, 380 > 300, so it
                        // restarts at 10 + 120 = 130 on the next row.
                        if (xpos + getPaddingRight() > rowWidth) {
                            ypos += rowHeight;
                            idx++;
                            rowHeight = rowHeights.get(idx);
                            xpos = getPaddingLeft();
                            xpos += childW;
                        }
                    }
                    // Each child starts after its left margin, ends before its right margin and is
                    // offset inside its row by its top margin.
                    view.layout(xpos - childW + layoutParams.leftMargin, ypos + layoutParams.topMargin, xpos - layoutParams.rightMargin, ypos + childH - layoutParams.bottomMargin);
                }
            }
        }
        else {
            // Stock LinearLayout placement when defaultLayout is set.
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // LinearLayout measures first. The custom branches then replace the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int rowWidth;
        if(!defaultLayout){
            if (itemCountInRow != 0) {
                gridHelper.setItemCountInRow(itemCountInRow);
                gridHelper.measureChildren(widthMeasureSpec, heightMeasureSpec, this);
                int w = gridHelper.resolveDimension(widthMeasureSpec, gridHelper.getContentWidth());
                int h = gridHelper.resolveDimension(heightMeasureSpec, gridHelper.getContentHeight());
                setMeasuredDimension(w, h);
            }
            else {
                // rowHeights is rebuilt on every measure pass, so rows from an earlier pass never
                // leak into onLayout.
                measureChildren(widthMeasureSpec, heightMeasureSpec);
                rowHeights.clear();

                int rowHeight;

                rowHeight = 0;
                // Uses the width LinearLayout just measured. Any wider child extends it below.
                rowWidth = getMeasuredWidth();
                int totalHeight = getPaddingTop() + getPaddingBottom();
                int xpos = getPaddingLeft();
                final int count = getChildCount();

                for (int i = 0; i < count; i++) {
                    final View view = getChildAt(i);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    boolean lastViewInTheList = (i == count - 1);
                    if (view.getVisibility() == View.GONE) {
                        // In flow mode a GONE last child still closes the current row, so the
                        // final row's height is counted.
                        if (lastViewInTheList && !horizontal) {
                            rowHeights.add(rowHeight);
                        }
                        continue;
                    }

                    int childWidth = layoutParams.leftMargin + view.getMeasuredWidth() + layoutParams.rightMargin;
                    int childHeight = layoutParams.topMargin + view.getMeasuredHeight() + layoutParams.bottomMargin;


                    if (childWidth > rowWidth) {
                        rowWidth = childWidth;
                    }
                    xpos += childWidth;
                    // One row per visible child, using its full height including margins.
                    if (horizontal) {
                        rowHeights.add(childHeight);
                    } else if (xpos + getPaddingRight() > rowWidth) {
                        rowHeights.add(rowHeight);
                        rowHeight = childHeight;
                        xpos = getPaddingLeft() + childWidth;

                    } else {
                        // A child that stays in the row raises the row height to the tallest child
                        // in it.
                        rowHeight = Math.max(rowHeight, childHeight);
                    }
                    // The last child closes the final row, so its height is counted.
                    if (lastViewInTheList && !horizontal) {
                        rowHeights.add(rowHeight);
                    }
                }

                for (int rowHeightValue : rowHeights) {
                    totalHeight += rowHeightValue;
                }
                // Height is the vertical padding plus every row height, e.g. padding 8 + 8 with
                // rows 40 and 48 gives 104.
                setMeasuredDimension(rowWidth, totalHeight);
            }
        }
    }

    /**
     * Removes every observer already on the adapter so only this view is notified, then builds the
     * children immediately.
     */
    public void setAdapter(CheckboxAdapter lstAdapter) {
        adapter = lstAdapter;
        adapter.deleteObservers();
        adapter.addObserver(this);
        refreshViews();
    }

    /**
     * Hands the list to the adapter. This view rebuilds only when the adapter notifies its
     * observers.
     */
    public void setCheckboxList(List<CheckBox> list){
        adapter.setCheckboxList(list);
    }

    public void setItemCountInRow(int count) {
        itemCountInRow = count;
    }

    public void setOrientation(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * The flag sets defaultLayout. True switches to LinearLayout's own measuring and layout.
     */
    public void setWeight(Boolean horizontal) {
        this.defaultLayout = horizontal;
    }

    @Override
    public void update(Observable observable, Object data) {
        refreshViews();
    }

    /**
     * Replaces all children with the adapter's checkboxes in adapter order, skipping null entries.
     * With no adapter it does nothing.
     */
    public void refreshViews() {
        if (adapter != null) {
            final int adapterCount = adapter.getCount();
            this.removeAllViews();
            for (int i = 0; i < adapterCount; i++) {
                CheckBox v = adapter.getCheckBox(i);
                if (v != null) {
                    this.addView(v);
                }
            }
            invalidate();
        }
    }

}
