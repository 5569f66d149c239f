package dalteza;

import org.jetbrains.annotations.NotNull;

/**
 * The session dialog screen as its presenter drives it (DialogActivity). setMessage,
 * setButtonLabels and dismiss are the same calls under the names some presenters use.
 */
public interface DialogView {
    void showMessage(@NotNull String msg);

    void showButtons(@NotNull String txtLeft, @NotNull String txtRight);

    void close();

    default void setMessage(@NotNull String msg) {
        showMessage(msg);
    }

    default void setButtonLabels(@NotNull String txtLeft, @NotNull String txtRight) {
        showButtons(txtLeft, txtRight);
    }

    default void dismiss() {
        close();
    }
}
