package dalteza;

import org.jetbrains.annotations.NotNull;

/**
 * The sync screen's host (SyncActicity): a fragment asks it to open the counts (eventType 0,
 * data the group-to-tables map) or the errors of a table (eventType 1, data a SyncTableBO).
 */
public interface FragmentInteractionListener {
    void onEvent(int eventType, @NotNull Object data, int backgroundClr, int bgColor2);

    // SyncHomeFragment's name for the same request.
    default void onCountClicked(int eventType, @NotNull Object data, int textColor, int accentColor) {
        onEvent(eventType, data, textColor, accentColor);
    }
}
