/*
 * Interface for binding an action to a form control. addAction has an empty default body, so an
 * implementer only overrides it where a control needs behaviour, and the callbacks and initial
 * value default to null.
 */
package dalteza

import android.app.Activity
import android.view.View

import com.google.android.material.textfield.TextInputLayout

import org.json.JSONObject

interface ActionBinder {
    fun addAction(
        control: View,
        context: Activity,
        actionData: JSONObject?,
        controlData: JSONObject,
        formViewPresenter: FormViewPresenter,
        formData: JSONObject,
        resultCallback: (((String?) -> Unit) -> Unit)?,
        textInputLayout: TextInputLayout?,
        successCallback: ((String?) -> Unit)? = null,
        failureCallback: ((String?) -> Unit)? = null,
        initialValue: String? = null
    ) {
    }
}
