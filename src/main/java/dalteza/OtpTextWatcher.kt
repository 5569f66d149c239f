/*
 * Watches the OTP PIN box and submits the code once it reaches the box's maximum length. With a
 * network connection it logs the control's event actions, refreshes the presenter, may show a
 * progress message, and calls presenter.showOptionsWithFlag with flag 1 and tag VRFOTP. Without a
 * connection, a full code only stores an error message under ERROR in the presenter.
 */
package dalteza

import dalteza.LogBuffer.LogTag
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.widget.PinEntryEditText
import org.json.JSONArray
import org.json.JSONObject

class OtpTextWatcher(
    private val otpEditText: PinEntryEditText,
    private val hostActivity: HostActivity,
    private val currentControlData: JSONObject,
    private val presenter: FormViewPresenter,
    private val imgVerifyStatus: ImageView,
    private val optLayout: LinearLayout
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null) {
            throw NullPointerException()
        }
        // Partial codes do nothing; only a full-length entry reaches either branch below.
        if (s.length == otpEditText.getMaxLength()&& AppUtils2.isNetworkAvailable(hostActivity))
        {
            val actionsObj=currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
            if(actionsObj is JSONObject){
                val actionObj = actionsObj.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                LogBuffer.log(LogTag.ACTION,hostActivity,actionObj.optString("EVENT_TYPE"))
                LogBuffer.log(LogTag.HEADER,hostActivity,currentControlData.optString("CAPTION") + " (" +currentControlData.optString("CONTROL_ID") +")")
            }
            else if(actionsObj is JSONArray){
                for(i in 0 until actionsObj.length()){
                    actionsObj.optJSONObject(i).run {
                        LogBuffer.log(LogTag.ACTION,hostActivity,optString("EVENT_TYPE"))
                        LogBuffer.log(LogTag.HEADER,hostActivity,currentControlData.optString("CAPTION") + " (" +currentControlData.optString("CONTROL_ID") +")")
                    }
                }
            }
            presenter.refresh()
            // Only the showProgress call depends on this check, and showOptionsWithFlag below runs
            // either way.
            if (!AppUtils2.isBlankValue(currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN").toString()))
            AppUtils.showProgress(Utils.getMessage(R.string.getting_data,"DEF100",hostActivity), hostActivity)
            // The first callback fills the status icon, hides the OTP row and clears the code,
            // while the second only clears the code.
            presenter.showOptionsWithFlag(1, currentControlData,
                { msg: String? ->
                    imgVerifyStatus.setImageResource(R.drawable.filled_circle)
                    optLayout.visibility = View.GONE
                    // Clearing fires this watcher again with empty text, which matches neither
                    // branch, so a new code can be typed without a stray submit.
                    otpEditText.setText("")
                },
                {
                    otpEditText.setText("")
                }, "VRFOTP",
                otpEditText.text.toString(), false)
        }
        else {
            // Reached with a full code only when no network is available.
            if (s.length == otpEditText.getMaxLength()){
                presenter.putValue("ERROR", CopManager.getMessage("I00000111",hostActivity))
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
