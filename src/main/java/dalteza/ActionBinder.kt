package dalteza

import android.app.Activity
import android.view.View

import com.google.android.material.textfield.TextInputLayout

import org.json.JSONObject

internal interface ActionBinder {
    /**
     * The body is empty so implementers override only the actions they support; the last three
     * parameters are optional.
     */
    fun addAction(
        view: View,
        activity: Activity,
        extraData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        onFailure: ((Function1<String, Unit>) -> Unit)?,
        mandatory: TextInputLayout?,
        callback: ((String) -> Unit)? = null,
        observeCallback: ((String) -> Unit)? = null,
        key: String? = null
    ) {
    }
}
