package dalteza;

import androidx.lifecycle.ViewModel;
import java.util.HashMap;

/**
 * Holds the view models that {@link ViewModelProvider} creates, by key.
 */
public class ViewModelStore {

    public final HashMap<String, ViewModel> mMap = new HashMap<>();

    public final void put(String key, ViewModel viewModel) {
        mMap.put(key, viewModel);
    }

    public final ViewModel get(String key) {
        return mMap.get(key);
    }
}
