package dalteza;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

/**
 * The logic behind one kind of session dialog: its data (the bundle DialogActivity was started
 * with), and what each button does. loadRequest is setData under the kill-session presenter's name.
 */
public interface KillSessionPresenter {
    void onLeftButtonClick();

    void onRightButtonClick();

    default void setData(@NotNull Bundle bundle) {
        loadRequest(bundle);
    }

    default void loadRequest(@NotNull Bundle bundle) {
    }
}
