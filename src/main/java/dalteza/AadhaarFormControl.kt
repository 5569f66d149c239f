/*
 * Renders a form control as a card that shows a person's details, read from a JSON label that the
 * presenter supplies. renderFormControl inflates the card, adds it to the form layout and
 * registers this instance in the presenter's widgetMap under its CONTROL_ID. It then fills in the
 * name, age, gender, birth date and address, and applies the default, disable and visibility
 * rules. It can also wire click events to a linked image control. getCurrentData returns the
 * control JSON stored during rendering, so call it only after renderFormControl.
 */
package dalteza

import dalteza.DateUtils.convertDateFormat
import dalteza.AppUtils2.isBlankValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONObject

class AadhaarFormControl : FormFieldRenderer {

    override fun getCurrentData(): JSONObject {
        return this.currentControlData
    }

    /**
     * Set only by renderFormControl, so reading it earlier through getCurrentData throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        i: Int,
        z: Boolean
    ) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.getString("CONTROL_ID")
        val viewParent = activity.layoutInflater.inflate(R.layout.item_aadhaar_view, null)
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(mControlID, this)

        val cardView = viewParent.findViewById<CardView>(dataon.decimal.R.id.cv_item_aadhaar)
        val associatedAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        // The label is parsed as a JSON object of user details, so a non-blank label that is not
        // valid JSON makes the JSONObject constructor throw.
        var text = mFormViewPresenter.getLabel(associatedAttributeId)
        if (!isBlankValue(text)) {
            val mUserDetailObject = JSONObject(text)
            // Blank name parts are skipped, so FIRST_NAME "A", empty MIDDLE_NAME and LASTNAME "B"
            // give "A B". A blank first name leaves a leading space before the middle or last
            // name.
            text = if (!isBlankValue(mUserDetailObject.optString("FIRST_NAME"))) {
                mUserDetailObject.optString("FIRST_NAME")
            } else {
                ""
            }
            if (!isBlankValue(mUserDetailObject.optString("MIDDLE_NAME"))) {
                text += " " + mUserDetailObject.optString("MIDDLE_NAME")
            }
            if (!isBlankValue(mUserDetailObject.optString("LASTNAME"))) {
                text += " " + mUserDetailObject.optString("LASTNAME")
            }
            (viewParent.findViewById<View>(dataon.decimal.R.id.tv_user_detail_name) as TextView).text = text
            // An age of "0" means no age is known: show only the gender and hide the date of birth
            if (!mUserDetailObject.optString("AGE").trim().equals("0")) {
                // Age and gender are joined by a comma with no space, so AGE " 34 " and GENDER "F"
                // show as "34,F".
                val textView = viewParent.findViewById<View>(dataon.decimal.R.id.tv_user_detail_age) as TextView
                text = StringBuilder()
                    .append(mUserDetailObject.optString("AGE").trim())
                    .append(',')
                    .append(mUserDetailObject.optString("GENDER"))
                    .toString()
                textView.text = text
                (viewParent.findViewById<View>(dataon.decimal.R.id.tv_user_detail_dob) as TextView).text =
                    convertDateFormat(mUserDetailObject.optString("DOB"), "dd-MM-yyyy")
            } else {
                (viewParent.findViewById<View>(dataon.decimal.R.id.tv_user_detail_age) as TextView).text =
                    java.lang.String.valueOf(mUserDetailObject.optString("GENDER"))
                (viewParent.findViewById<View>(dataon.decimal.R.id.tv_user_detail_dob) as TextView).visibility =
                    View.GONE
            }
            // Address and PIN are joined with ", ", and when ADDRESS is blank the text begins with
            // ", ".
            text = if (!isBlankValue(mUserDetailObject.optString("ADDRESS"))) {
                mUserDetailObject.optString("ADDRESS")
            } else {
                ""
            }
            if (!isBlankValue(mUserDetailObject.optString("PIN"))) {
                text += ", " + mUserDetailObject.optString("PIN")
            }
            (viewParent.findViewById<View>(dataon.decimal.R.id.tv_user_aadhaar_address) as TextView).text = text
            (viewParent.findViewById<View>(dataon.decimal.R.id.tv_user_detail_dob) as TextView).text =
                convertDateFormat(mUserDetailObject.optString("DOB"), "dd-MM-yyyy")
        }
        // Hides the card only when the value is exactly "N". Any other value, including a missing
        // one, leaves it visible.
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            cardView.visibility = View.GONE
        }
        // toInt throws NumberFormatException if CONTROL_ID is not an integer string.
        cardView.id = mControlID.toInt()
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("DISABLE_VALID_GRP_ID"),
                false
            )
        ) {
            cardView.isEnabled = false
        }
        // This check runs after the DEFAULT_VISIBILITY check, so a valid visibility group shows a
        // card that was hidden by default.
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("VISIBILITY_VALID_GRP_ID"),
                false
            )
        ) {
            cardView.visibility = View.VISIBLE
        }
        // Both the profile area and the edit label open the linked image control
        if (currentControlData.optInt("IMAGE_CONTROL_DEF_ID") > 0) {
            ControlEventDispatcher(
                activity,
                viewParent.findViewById(dataon.decimal.R.id.ll_profile_edit),
                currentControlData,
                mFormViewPresenter,
                mCurrentData,
                { callback ->
                    mFormViewPresenter.updateHighOrderFunctionCallback(callback)
                    // The click handler passes the callback to the presenter and then calls
                    // setEditable with false for this control's data.
                    mFormViewPresenter.setEditable(currentControlData, false)

                }, {}, {}
            ).dispatchEvent("ONCLICK")
            ControlEventDispatcher(
                activity,
                viewParent.findViewById(dataon.decimal.R.id.tv_edit),
                currentControlData,
                mFormViewPresenter,
                mCurrentData,
                { callback ->
                    mFormViewPresenter.updateHighOrderFunctionCallback(callback)
                    mFormViewPresenter.setEditable(currentControlData, false)
                }, {}, {}
            ).dispatchEvent("ONCLICK")
            // Returning early keeps tv_edit visible, because it now has a click handler.
            return
        }
        // INVISIBLE keeps the label's layout space, whereas GONE would let the neighbouring views
        // shift.
        viewParent.findViewById<View>(dataon.decimal.R.id.tv_edit).visibility = View.INVISIBLE
    }

}
