/*
 * Watches the Aadhaar field: on each change it logs the control, shows the scan icon or an error
 * depending on length and optional offline validation, keeps the cursor at the end, and inserts or
 * strips group-separating spaces. The length of 14 it checks for matches the 12 digits plus two
 * spaces that afterTextChanged produces.
 */
package dalteza

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Utility.Logger

import org.json.JSONObject

class AadhaarTextWatcher(
    private val formData: JSONObject,
    private val controlId: String,
    private val currentControlData: JSONObject,
    private val activity: HostActivity,
    private val offlineValidation: String?,
    private val editText: EditText,
    private val ivScan: ImageView,
    private val textInputLayout: TextInputLayout
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val parentControlId: String = formData.optString("FORM_ID") + "(" + formData.optString("FORM_HEADER") + ")" + "~~" + controlId + "(" + currentControlData.optString("CAPTION") + ")"
        Logger.setChildID(parentControlId)
        Logger.recordLog("CONTROL_ID--[" + currentControlData.optString("CONTROL_ID") + "]", activity)
        // 14 characters means 12 digits in groups of four. The scan icon is shown when
        // OFFLINE_VALIDATION is not "Y", or when the digits with spaces removed pass
        // Utils.isValidAadhaar.
        if (s.length == 14 && (offlineValidation != "Y" || offlineValidation == "Y" && Utils.isValidAadhaar(
                editText.text.toString().replace(" ", "")
            ))
        ) {
            ivScan.visibility = View.VISIBLE
        } else if (s.length == 14 && offlineValidation == "Y" && !Utils.isValidAadhaar(editText.text.toString().replace(" ", ""))) {
            ivScan.visibility = View.GONE
            // The error text shown comes from the control's MESSAGE_ID_REGEX field.
            textInputLayout.error = currentControlData.optString("MESSAGE_ID_REGEX")
            textInputLayout.isErrorEnabled = true
        } else {
            ivScan.visibility = View.GONE
            textInputLayout.error = ""
            textInputLayout.isErrorEnabled = false
        }
        // Moves the cursor to the end, since the space edits below change the text length.
        editText.setSelection(s.length)
    }

    override fun afterTextChanged(s: Editable) {
        // At length 5 or 10 a trailing space is deleted. For example, backspacing "1234 5" to
        // "1234 " leaves "1234".
        if (s.isNotEmpty() && s.length % 5 == 0) {
            if (s.length > 0 && s.length % 5 == 0) {
                if (' '.code == s[s.length - 1].code) {
                    s.delete(s.length - 1, s.length)
                }
            }
        }
        // A digit arriving at length 5 or 10 gets a space inserted before it. For example, "12345"
        // becomes "1234 5", and "1234 56789" becomes "1234 5678 9".
        if (s.isNotEmpty() && s.length % 5 == 0) {
            if (Character.isDigit(s[s.length - 1])) {
                if (TextUtils.split(s.toString(), ' '.toString()).size <= 3) {
                    s.insert(s.length - 1, ' '.toString())
                }
            }
        } else if (s.isNotEmpty()) {
            if (s.toString()[s.length - 1].code == ' '.code) {
                s.delete(s.length - 1, s.length)
            }
        }
    }
}
