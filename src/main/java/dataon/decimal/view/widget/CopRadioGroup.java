package dataon.decimal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Observable;
import java.util.Observer;

import dalteza.BaseRadioAdapter;
import dalteza.GridHelper;

/**
 * The form's radio group: shows the RadioButtons of a BaseRadioAdapter and rebuilds its children
 * whenever the adapter changes. A non-zero itemCountInRow lays them out as a grid through
 * GridHelper, unless weights are in use; otherwise RadioGroup's own LinearLayout layout applies.
 */
public class CopRadioGroup extends RadioGroup implements Observer {
    public int itemCountInRow = 0;
    public boolean weighted = false;
    public GridHelper gridHelper = new GridHelper(0);
    public BaseRadioAdapter adapter;

    public CopRadioGroup(Context context) {
        super(context);
    }

    public CopRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseRadioAdapter radioAdapter) {
        if (adapter != null) adapter.deleteObserver(this);
        adapter = radioAdapter;
        adapter.addObserver(this);
        refreshViews();
    }

    public void setItemCountInRow(int count) {
        itemCountInRow = count;
    }

    /** True stacks the buttons one under another. */
    public void setOrientation(boolean vertical) {
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
    }

    /** True when the buttons share the row by layout weight, which needs the LinearLayout layout. */
    public void setWeight(Boolean weighted) {
        this.weighted = weighted;
    }

    /** Drops every button and the selection. */
    public void reset() {
        clearCheck();
        if (adapter != null) adapter.clear();
    }

    public void addButton(RadioButton button) {
        adapter.addButton(button);
    }

    private boolean isGrid() {
        return itemCountInRow != 0 && !weighted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isGrid()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        gridHelper.setItemCountInRow(itemCountInRow);
        gridHelper.measureChildren(widthMeasureSpec, heightMeasureSpec, this);
        setMeasuredDimension(gridHelper.resolveDimension(widthMeasureSpec, gridHelper.getContentWidth()),
                gridHelper.resolveDimension(heightMeasureSpec, gridHelper.getContentHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isGrid()) gridHelper.layoutChildren(changed, l, t, r, b, this);
        else super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void update(Observable observable, Object data) {
        refreshViews();
    }

    public void refreshViews() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getButton(i));
        }
        invalidate();
    }
}
