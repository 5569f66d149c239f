package dalteza;

import android.content.Context;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The CheckBoxes that a LinearLayoutCheckbox shows; setting a new list tells the group, which
 * rebuilds its children.
 */
public abstract class CheckboxAdapter extends Observable {
    protected final Context context;
    private List<CheckBox> checkboxes = new ArrayList<>();

    public CheckboxAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return checkboxes.size();
    }

    public CheckBox getCheckBox(int position) {
        return checkboxes.get(position);
    }

    public void setCheckboxList(List<CheckBox> list) {
        checkboxes = list;
        setChanged();
        notifyObservers();
    }
}
