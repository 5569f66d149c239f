/*
 * Watches the mobile-number box and starts verification once the typed number reaches the
 * configured length and fits the validation regex. On a match it logs the control's event actions,
 * shows the spinner, disables the box and calls presenter.showOptionsWithFlag with flag 0 and tag
 * MOB. The two callbacks then update the spinner, the status icon and the OTP row. A number of the
 * right length that fails a non-empty regex shows the MESSAGE_ID_REGEX error, and any other length
 * hides the icon and OTP row and clears the error.
 */
package dalteza

import dalteza.LogBuffer.LogTag
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.widget.PinEntryEditText
import dataon.decimal.view.widget.PrefixEditText
import org.json.JSONArray
import org.json.JSONObject
import java.util.regex.Pattern

class MobileNumberWatcher(
    private val mobileNumberField: PrefixEditText,
    private val currentControlData: JSONObject,
    private val min: Int,
    private val hostActivity: HostActivity,
    private val progress: ProgressBar,
    private val presenter: FormViewPresenter,
    private val optLayout: LinearLayout,
    private val imgVerifyStatus: ImageView,
    private val otpEditText: PinEntryEditText,
    private val textInputLayout: TextInputLayout
) : TextWatcher {
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Read before the box is disabled below, so both callbacks re-enable it only if it was
        // enabled when this change arrived.
        val loginPage = mobileNumberField.isEnabled
        val mobPattern = currentControlData.optString("VALIDATION_REGEX")
        // matches() requires the whole text to fit, and an empty regex skips the check. For
        // example, with min 10 and a ten-digit regex, the tenth digit starts verification while
        // nine digits fall to the final else.
        if (min == charSequence.length && mobPattern != null && (mobPattern.isEmpty() || Pattern.compile(mobPattern).matcher(charSequence).matches())) {
            val actionsObj = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
            if (actionsObj is JSONObject) {
                val actionObj = actionsObj.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                // For a single object, this logs the EVENT_TYPE of its CNTRL_EVENT_ACTIONS_DFN_ROW
                // child, or its own EVENT_TYPE when that child is missing; for an array, it logs
                // each element's.
                LogBuffer.log(LogTag.ACTION,hostActivity,(actionObj ?: actionsObj).optString("EVENT_TYPE"))
                LogBuffer.log(LogTag.HEADER,hostActivity,currentControlData.optString("CAPTION") + " (" +currentControlData.optString("CONTROL_ID") +")")
            } else if (actionsObj is JSONArray) {
                for (i in 0 until actionsObj.length()) {
                    actionsObj.optJSONObject(i).run {
                        LogBuffer.log(LogTag.ACTION,hostActivity,optString("EVENT_TYPE"))
                        LogBuffer.log(LogTag.HEADER,hostActivity,currentControlData.optString("CAPTION") + " (" +currentControlData.optString("CONTROL_ID") +")")
                    }
                }
            }
            progress.visibility = View.VISIBLE
            presenter.refresh()
            // Disabled so the number cannot be edited while the request is pending.
            mobileNumberField.setEnabled(false)
            // The first callback re-enables the box, shows the OTP row and the tick and prepares
            // the PIN box; the second only re-enables the box and hides the spinner and icon.
            presenter.showOptionsWithFlag(0, currentControlData,
                {
                    if (loginPage) mobileNumberField.setEnabled(true)
                    optLayout.visibility = View.VISIBLE
                    progress.visibility = View.GONE
                    imgVerifyStatus.visibility = View.VISIBLE
                    imgVerifyStatus.setImageResource(R.drawable.circle_tick)
                    otpEditText.prepareForOtp()
                },
                {
                    if (loginPage) mobileNumberField.setEnabled(true)
                    progress.visibility = View.GONE
                    imgVerifyStatus.visibility = View.GONE
                }, "MOB",
                mobileNumberField.text.toString(), false)
        } else if (charSequence.length == min && !Pattern.compile(mobPattern).matcher(charSequence).matches()) {
            textInputLayout.error = CopManager.getMessage(currentControlData.optString("MESSAGE_ID_REGEX"),hostActivity)
            textInputLayout.isErrorEnabled = true
        } else {
            // Any other length, whether shorter or longer than min, resets the icon, hides the OTP
            // row and clears the error.
            imgVerifyStatus.visibility = View.GONE
            optLayout.visibility = View.GONE
            textInputLayout.error = ""
            textInputLayout.isErrorEnabled = false
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(editable: Editable) {

    }
}
