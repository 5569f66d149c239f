package dalteza;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One wheel of the date pickers (OnlyDatePicker, OnlyMonthYearPicker): a platform NumberPicker
 * showing a list of names, one of them selected. A wheel built on it gives its names with setItems
 * and is told of each selection, by the user or by setSelectedItemPosition, in onItemSelected.
 */
public abstract class WheelPicker extends NumberPicker {
    public String[] items = new String[0];
    public int selectedItemTextColor;
    public int visibleItemCount;
    public boolean curved;
    public SimpleDateFormat dateFormat;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> onItemSelected(newVal));
    }

    /** Shows the names, keeping the selected position where it still is one. */
    public void setItems(List<String> names) {
        int position = Math.min(getValue(), names.size() - 1);
        setDisplayedValues(null);
        items = names.toArray(new String[0]);
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
        setValue(Math.max(position, 0));
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public String getCurrentItem() {
        return items.length == 0 ? "" : items[getValue()];
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
        onItemSelected(getValue());
    }

    public abstract void onItemSelected(int position);

    public void setItemTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
        }
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
    }

    public void setItemTextSize(int size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(size);
        }
    }

    /** The platform wheel shows three rows; the count is kept. */
    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
    }

    /** The platform wheel is always drawn flat; the setting is kept. */
    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setDateFormat(SimpleDateFormat format) {
        dateFormat = format;
    }
}
