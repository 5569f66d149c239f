/*
 * Renders form buttons. renderFormButtons puts one or two controls into a single inflated row,
 * sets their captions, applies visibility under a per-control log ID, assigns view ids from
 * CONTROL_ID and attaches ONCLICK dispatchers. Single controls go through
 * FormFieldUtils.onFormControl instead. The remaining overrides pass straight to the
 * FormFieldRenderer defaults.
 */
package dalteza

import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FormButtonRenderer : FormFieldRenderer {

    /**
     * Each renderFormButtons call sets this to a new empty object and never fills it, so
     * getCurrentData returns an empty object after a render. Reading it before the first render
     * throws, because it is lateinit.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun applyVisibility(
        form: FormViewPresenter,
        c: JSONObject,
        mControlId: View,
        controlId: View?,
        editMode: Boolean,
        activity: HostActivity
    ) {
        super.applyVisibility(
            form,
            c,
            mControlId,
            controlId,
            editMode,
            activity
        )

    }

    override fun hasKey(o: JSONObject, key: String, caseInsensitive: Boolean): Boolean {
        return super.hasKey(o, key, caseInsensitive)
    }


    override fun buildLabel(str: String): Spanned {
        return super.buildLabel(str)

    }


    override fun optKeyString(o: JSONObject, key: String, caseInsensitive: Boolean): String {
        return super.optKeyString(o, key, caseInsensitive)
    }

    @Throws(JSONException::class)
    override fun appendToArray(array: JSONArray, item: Any?) {
        super.appendToArray(array, item)
    }

    override fun buildCaption(row: JSONObject, activity: HostActivity): Spanned {
        return super.buildCaption(row, activity)
    }

    override fun renderFormControl(
        formLayout: LinearLayout, controlObj: JSONObject,
        mPresenter: FormViewPresenter,
        formObj: JSONObject,
        activity: HostActivity,
        i: Int,
        editMode: Boolean
    ) {
        // Hands the control to the shared form-control path, passing this renderer and the row
        // index i.
        FormFieldUtils.onFormControl(
            this,
            formLayout,
            controlObj,
            mPresenter,
            formObj,
            activity,
            i,
            editMode
        )
    }

    override fun renderFormButtons(
        formLayout: LinearLayout, controlData: ArrayList<JSONObject>,
        mPresenter: FormViewPresenter, formObj: JSONObject,
        activity: HostActivity, editMode: Boolean,
        layout_button_view: String
    ) {

        currentControlData = JSONObject()
        var btn1 = JSONObject()
        val btn2: JSONObject?
        if (controlData.size == 2) {
            btn1 = controlData.get(0)
            btn2 = controlData.get(1)
        } else {
            if (controlData.size == 1) {
                btn1 = controlData.get(0)
            }
            btn2 = null
        }

        val btn1Id = btn1.optString("CONTROL_ID")
        val btn2Id: String? = btn2?.optString("CONTROL_ID")

        // "BTM" selects item_button; any other value, including an empty one, selects
        // btn_item_button.
        val view: View = if (layout_button_view == "BTM") {
            activity.getLayoutInflater().inflate(R.layout.item_button, null, false)
        } else {
            activity.getLayoutInflater().inflate(R.layout.btn_item_button, null, false)
        }

        // The row is added to the form before its buttons are looked up and configured.
        formLayout.addView(view)

        val button = view.findViewById<Button>(IdResources.button)
        button.setText(buildCaption(btn1, activity))
        val button2 = view.findViewById<Button>(IdResources.button1)
        // The second caption is built inline. It is localized through CAPTION_LANGUAGES, any DB
        // expressions in it are resolved, and it is then turned into a label; a blank result
        // leaves the button's text unset.
        var btnId2Content = btn2?.optString("CAPTION") ?: ""
        btnId2Content =
            Utils.getLocalizedValue(btnId2Content, btn2?.opt("CAPTION_LANGUAGES"))

        if (!AppUtils2.isBlankValue(btnId2Content)) {
            button2.setText(
                buildLabel(
                    Utils.resolveDbExpressions(
                        btnId2Content.toString(),
                        activity
                    )
                )
            )
        }


        // The child ID is set before each applyVisibility so its log entries carry
        // FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), e.g. "F1(Home)~~12(Save)".
        Logger.setChildID(
            formObj.optString("FORM_ID") + "(" +
                formObj.optString("FORM_HEADER") + ")" + "~~" + btn1Id + "(" + btn1.optString("CAPTION") + ")"
        )
        // Each applyVisibility call is preceded by its own setChildID and recordLog, so visibility
        // log entries for btn2 are not filed under btn1.
        Logger.recordLog("CONTROL_ID--[$btn1Id]", activity)
        applyVisibility(mPresenter, btn1, button, null, editMode, activity)
        if (btn2 != null) {
            Logger.setChildID(
                formObj.optString("FORM_ID") + "(" +
                    formObj.optString("FORM_HEADER") + ")" + "~~" + btn2Id + "(" + btn2.optString("CAPTION") + ")"
            )
            Logger.recordLog("CONTROL_ID--[$btn2Id]", activity)
            applyVisibility(mPresenter, btn2, button2, null, editMode, activity)
        }

        // With no second control, the second button is removed from layout entirely rather than
        // just hidden.
        if (btn2 == null) {
            button2.setVisibility(View.GONE)
        }
        // optInt returns 0 when CONTROL_ID is missing or not numeric, so such buttons get view id
        // 0.
        var id = btn1.optInt("CONTROL_ID")
        button.setId(id)
        if (btn2 != null) {
            var id2 = btn2.optInt("CONTROL_ID")
            button2.setId(id2)
            // Both buttons get an ONCLICK dispatcher with empty success and failure callbacks. The
            // second button's dispatcher is created before the first one's.
            ControlEventDispatcher(
                activity, button2, btn2, mPresenter, formObj, successCallback = { }, failureCallback = {

                }
            )
                .dispatchEvent("ONCLICK")
        }

        ControlEventDispatcher(
            activity,
            button,
            btn1,
            mPresenter,
            formObj,
            successCallback = { }, failureCallback = {

            }
        ).dispatchEvent("ONCLICK")


    }

}
