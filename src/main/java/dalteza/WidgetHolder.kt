package dalteza

import android.widget.LinearLayout
import dataon.decimal.Utility.Logger
import org.json.JSONObject

/**
 * What FormLayoutRenderer fills while it draws a form: each drawn row by CONTROL_ID (handed to the
 * presenter as its parent layout map), the rows whose actions run once the form is shown, the
 * action bar and bottom buttons, the container of each control group and the control ids in row
 * order.
 */
class WidgetHolder {
    val dataMap = HashMap<String, JSONObject>()
    val controlData = ArrayList<JSONObject>()
    val actionBarButtons = ArrayList<JSONObject>()
    val controlGroups = HashMap<Int, LinearLayout>()
    val bottomControls = ArrayList<JSONObject>()
    val controlIds = ArrayList<String>()

    /**
     * Draws a grouped row into its group's container. The container is made on the group's first
     * row, with the group id as its view id, which is how FormControlFiller finds a group again.
     */
    fun addControlGroup(
        groupId: Int,
        formLayout: LinearLayout,
        index: Int,
        activity: HostActivity,
        controlRow: JSONObject,
        presenter: FormViewPresenter,
        formId: Int,
        formData: JSONObject,
        isEditable: Boolean
    ) {
        val group = controlGroups.getOrPut(groupId) {
            LinearLayout(activity).also {
                it.id = groupId
                it.orientation = LinearLayout.VERTICAL
                formLayout.addView(it)
            }
        }
        addControl(group, controlRow, index, activity, isEditable, formData, presenter)
    }

    /** Keeps the row under its CONTROL_ID and draws it with the renderer of its CONTROL_TYPE. */
    fun addControl(
        formLayout: LinearLayout,
        controlRow: JSONObject,
        index: Int,
        activity: HostActivity,
        isEditable: Boolean,
        formData: JSONObject,
        presenter: FormViewPresenter
    ) {
        dataMap[controlRow.optString("CONTROL_ID")] = controlRow
        // Buttons are drawn after the rows: in the action bar (sub type AB) or in the bottom row.
        if (controlRow.optString("CONTROL_TYPE") == "BTN") {
            if (controlRow.optString("CONTROL_SUB_TYPE") == "AB") actionBarButtons.add(controlRow) else bottomControls.add(controlRow)
            return
        }
        val renderer = rendererFor(controlRow.optString("CONTROL_TYPE"), controlRow.optString("CONTROL_SUB_TYPE"))
        if (renderer == null) {
            Logger.recordLog("${controlRow.optString("CONTROL_ID")}--${controlRow.optString("CONTROL_TYPE")}--Not Supported Control", activity)
            return
        }
        renderer.renderFormControl(formLayout, controlRow, presenter, formData, activity, index, isEditable)
    }

    /**
     * The control types whose renderer the form code names: FormValidator's widgetMap casts and its
     * type checks (AADHAAR, AADHAARVRF with the Aadhaar number, AR audio, TECH5CAMERA), and for a
     * choice group (CG) the sub type each renderer loads its values under.
     */
    private fun rendererFor(controlType: String, subType: String): FormFieldRenderer? = when (controlType) {
        "TF" -> EditTextRenderer()
        "MBNO" -> MobileNumberField()
        "STP" -> StepperControl()
        "TBL" -> TableControl()
        "LISTVIEW" -> ListViewImpl()
        "AADHAAR" -> AadhaarControl()
        "AADHAARVRF" -> AadhaarControl2()
        "AR" -> AudioRecorderControl()
        // A video (VR) is drawn as the audio and signature controls are (FormValidator and
        // renderInLayout group AR, VR and SPAD); its tap opens the video recorder.
        "VR" -> AudioRecorderControl()
        "ROADZEN_VIDEOCALL" -> VideoStreamControl()
        "TECH5CAMERA" -> CameraFormControl()
        "SPAD" -> SignatureControl()
        "QR_CODE" -> QrCodeControl()
        "GMAP" -> GoogleMapControl()
        "TI" -> TimeInputControl()
        "TV" -> FormTextViewControl()
        // A date field (DF) by its sub type: DD and DI dates and TI and TD times in the formats
        // FormValidator converts, DT and DTS date-times, TS a time in slots.
        "DF" -> when (subType) {
            "DD" -> DatePickerControl()
            "DI" -> DateFieldControl2()
            "TI" -> TimeInputControl()
            "TD" -> TimeFieldControl2()
            "TS" -> TimeFieldControl()
            "DT" -> DateFieldControl()
            "DTS" -> DateTimeEditControl()
            "MY" -> MonthYearInputControl()
            else -> null
        }
        "CG" -> when (subType) {
            "LV" -> SpinnerImpl()
            "CB" -> FormCheckBoxControl()
            "RB" -> RadioGroupControl()
            "AC" -> AutoCompleteControl2()
            "SB" -> SeekBarControl()
            else -> null
        }
        else -> null
    }
}
