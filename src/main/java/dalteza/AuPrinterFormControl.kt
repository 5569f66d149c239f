/*
 * Renders a print control into a form by inflating a layout with a caption, a print image and a
 * tooltip area, and appending it to the form's linear layout. The image is handed to an event
 * dispatcher for the ONCLICK event. That dispatcher's callback first reports the flag to the
 * presenter and then passes the control's JSON on for handling. Clicking the tooltip area attaches
 * the inflated view and the control data to the presenter.
 */
package dalteza

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONObject

class AuPrinterFormControl: FormFieldRenderer {


    /**
     * Assigned at the start of renderFormControl; because it is lateinit, calling getCurrentData
     * before that throws.
     */
    lateinit var currentControlData: JSONObject


    override fun getCurrentData() = currentControlData

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        isDeepCopy: Boolean,
        functionList: String,
    ) {
        super.renderFormButtons(mFormsLayoutll,currentFormButtonData,mFormViewPresenter,mCurrentData,activity,isDeepCopy,functionList)
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        fid: Int,
        isDC: Boolean,
    ) {
        this.currentControlData = currentControlData
        // Inflated without a parent, so the root's XML layout params are dropped and addView
        // supplies defaults.
        val view = activity.layoutInflater.inflate(R.layout.item_au_printer, null, false)
        mFormsLayoutll.addView(view)
        val linearLayout = view.findViewById<View>(IdResources.au_printer_tool_tip_info) as LinearLayout
        val textView: TextView = view.findViewById(IdResources.tv_print) as TextView
        textView.setText(buildCaption(currentControlData, activity))
        val imageView = view.findViewById<View>(IdResources.img_print)
        // Only the first callback does anything; the other two are empty lambdas.
        ControlEventDispatcher(activity, imageView, currentControlData, mFormViewPresenter, mCurrentData,
            { invokedFlag ->
                mFormViewPresenter.updateHighOrderFunctionCallback(invokedFlag, currentControlData)
                mFormViewPresenter.handleControlData(currentControlData)
            },
            {}, {}).dispatchEvent("ONCLICK")

        // Only shows the tooltip area. When hasTooltip is false, the visibility is whatever
        // the layout declares.
        if (hasTooltip()) {
            linearLayout.visibility = View.VISIBLE
        }
        // The listener is attached even when the area stays hidden, where it receives no clicks.
        linearLayout.setOnClickListener {
            mFormViewPresenter.attachToView(view, currentControlData)
        }
    }


}
