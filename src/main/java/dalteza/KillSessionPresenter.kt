package dalteza

import android.os.Bundle

/**
 * The logic behind one kind of session dialog: its data, and what each button does.
 */
interface KillSessionPresenter {
    fun setData(bundle: Bundle)
    fun onLeftButtonClick()
    fun onRightButtonClick()
}
