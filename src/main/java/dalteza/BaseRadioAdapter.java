package dalteza;

import android.content.Context;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The RadioButtons that a CopRadioGroup shows; each change tells the group, which rebuilds its
 * children.
 */
public abstract class BaseRadioAdapter extends Observable {
    protected final Context context;
    private final List<RadioButton> buttons = new ArrayList<>();

    public BaseRadioAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return buttons.size();
    }

    public RadioButton getButton(int position) {
        return buttons.get(position);
    }

    public void addButton(RadioButton button) {
        buttons.add(button);
        setChanged();
        notifyObservers();
    }

    public void clear() {
        buttons.clear();
        setChanged();
        notifyObservers();
    }
}
