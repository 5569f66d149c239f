/*
 * Renders a QR-code form field: it inflates its layout into the form, registers itself in the
 * presenter's widget map by control ID, and applies caption, log context and visibility. Tapping
 * the image forwards the event to the presenter callback, then starts the scanner. getCurrentData
 * depends on renderFormControl having run first, since currentControlData is lateinit.
 */
package dalteza

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import decimal.qrcode.activity.BarcodeCaptureActivity
import org.json.JSONObject

class QrCodeControl : FormFieldRenderer {

    /**
     * Holds the control JSON from the last render; reading it before renderFormControl throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        formsLayout: LinearLayout, control: JSONObject, formPresenter: FormViewPresenter,
        currentData: JSONObject, context: HostActivity, index: Int, isEdit: Boolean
    ) {

        this.currentControlData = control
        val controlID = control.optString("CONTROL_ID")

        val inflater: LayoutInflater = context.layoutInflater
        // Inflated with a null parent, so its layout params come from addView on the form layout.
        val controlLayout = inflater.inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.qr_code, null, false)
        formsLayout.addView(controlLayout)
        (formPresenter as FormViewPresenterImpl).widgetMap.put(controlID, this)


        val qr_code_tool_tip_info =
            controlLayout.findViewById<LinearLayout>(dataon.decimal.R.id.qr_code_tool_tip_info)
        val ivQrImage =
            controlLayout.findViewById<ImageView>(dataon.decimal.R.id.ivQrImage)
        val til_QrCode =
            controlLayout.findViewById<TextInputLayout>(dataon.decimal.R.id.til_QrCode)
        val tvCaption =
            controlLayout.findViewById<TextView>(dataon.decimal.R.id.tvCaption)


        ivQrImage.tag = controlID
        // Gives the input layout the numeric control ID; a non-numeric CONTROL_ID makes toInt
        // throw NumberFormatException.
        til_QrCode.id = controlID.toInt()



        tvCaption.text = this.buildCaption(control, context)
        // Log child ID combines form and control, e.g. FORM_ID F1, header Leave, control 12 with
        // caption Code gives F1(Leave)~~12(Code).
        Logger.setChildID(
            currentData.optString("FORM_ID") + "(" + currentData.optString("FORM_HEADER") + ")" +
                    "~~" + controlID + "(" + control.optString("CAPTION") + ")"
        )
        Logger.recordLog("CONTROL_ID--[$controlID]", context)


        this.applyVisibility(
            formPresenter, control, til_QrCode, ivQrImage, isEdit, context
        )


        // Tapping the QR image hands the callback to the presenter and opens the scanner
        ControlEventDispatcher(
            context, ivQrImage, control, formPresenter, currentData,{
               // The presenter receives the event's post value first; the scanner opens only after
               // that callback is stored.
               post-> formPresenter.updateHighOrderFunctionCallback(post,control)
                startBarcodeCapture(context)},
            successCallback = {}, failureCallback = {}, textInputLayout = til_QrCode
        ).dispatchEvent("ONCLICK")

        if (this.hasTooltip()) {
            qr_code_tool_tip_info.visibility = View.VISIBLE
        }


        qr_code_tool_tip_info.setOnClickListener {
            formPresenter.attachToView(controlLayout, control)
        }

    }

    fun startBarcodeCapture(context: HostActivity) {
        val intent = Intent(context, BarcodeCaptureActivity::class.java)
        // The scan result returns to the host's onActivityResult under request code 20001.
        context.startActivityForResult(intent,20001)
    }
}
