/*
 * Renders a form field as a dropdown Spinner built from a JSON control definition, and writes the
 * chosen item's codes back into the form data through the presenter. renderFormControl inflates
 * the layout, registers this renderer in the presenter's widget map and hands the spinner to
 * parseSpinnerData. parseSpinnerData gets the items according to DATA_SOURCE, either on a
 * background thread (ONLINE) or inline (FIXED, LOV, BO). populateSpinner installs the adapter,
 * selectDefaultItem picks the starting row, and onItemSelected pushes the selection into the
 * presenter. The dataLoading flag is shared by these steps and by the ONITEMSELECTED event
 * callback, and it decides whether that callback re-runs onItemSelected.
 */
package dalteza

import dalteza.AppUtils2.isBlankValue
import android.app.Activity
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpinnerImpl : FormFieldRenderer {

    /**
     * Assigned in renderFormControl, so calling getCurrentData before any render throws
     * UninitializedPropertyAccessException, and a later render replaces the stored control.
     */
    lateinit var currentControlData: JSONObject;
    /**
     * When the ONITEMSELECTED result callback runs while this flag is false, it only sets the flag
     * to true. Later calls find it true and forward the selection through onItemSelected.
     */
    var dataLoading: Boolean = false

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun buildLabel(value: String): Spanned = FormFieldUtils.toHtmlSpanned(this, value)

    /**
     * Button rendering is handed entirely to FormFieldUtils, with this renderer passed along.
     */
    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        isIntial: Boolean,
        buttonType: String
    ) = FormFieldUtils.onFormButtons(this, mFormsLayoutll, currentFormButtonData, mFormViewPresenter, mCurrentData, activity, isIntial, buttonType)

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        sequenceNumber: Int,
        isEditControl: Boolean
    ) {
        this.currentControlData = currentControlData
        var currentControlId = currentControlData.optString("CONTROL_ID")
        val view: View =
            activity.getLayoutInflater()
                .inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.item_spinner, null, false)
        // The presenter must be a FormViewPresenterImpl, because it is cast to one to record this
        // renderer under its CONTROL_ID in widgetMap.
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(currentControlId, this)

        val spinner: Spinner =
            view.findViewById(R.id.spinner)
        val spinnerToolTipInfo: LinearLayout =
            view.findViewById(R.id.spinner_tool_tip_info)
        val tilSpinner: TextInputLayout =
            view.findViewById(R.id.til_Spinner)
        val tvSpinnerCaption: TextView =
            view.findViewById(R.id.tv_spinner_caption)
        val itemSpinner: LinearLayout =
            view.findViewById(R.id.ll_item_spinner)
        // A blank caption hides the caption TextView instead of showing empty text.
        val spannedCaption = buildCaption(currentControlData, activity)
        if (!isBlankValue(spannedCaption)) {
            tvSpinnerCaption.setText(spannedCaption)
        } else {
            tvSpinnerCaption.setVisibility(View.GONE)
        }
        // Builds the logger child ID. For example, FORM_ID "F1", FORM_HEADER "Leave", CONTROL_ID
        // "12" and CAPTION "Type" give "F1(Leave)~~12(Type)".
        Logger.setChildID(
            mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")~~" + currentControlId + "(" + currentControlData.optString(
                "CAPTION"
            ) + ")"
        )
        Logger.recordLog(
            "CONTROL_ID--[" + currentControlId + "]",
            activity
        )
        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            itemSpinner,
            spinner,
            isEditControl,
            activity
        )
        // The same CONTROL_ID tag goes on the container, the spinner and the input layout, so any
        // of them can be traced back to the control.
        itemSpinner.setTag(currentControlId)
        spinner.setTag(currentControlId)
        tilSpinner.setTag(currentControlId)
        // CONTROL_ID must be a numeric string here, because toInt throws NumberFormatException for
        // values such as "" or "A1".
        itemSpinner.setId(currentControlId.toInt())

        // Uses the default arguments: no override value, and overrideFlag true, so the
        // ONITEMSELECTED dispatcher is attached.
        parseSpinnerData(
            activity,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            tilSpinner,
            spinner
        )

        // The info icon is shown only when hasTooltip() is true. The click listener below is
        // attached either way and passes the whole inflated view to attachToView.
        if (hasTooltip()) {
            spinnerToolTipInfo.setVisibility(View.VISIBLE)
        }
        spinnerToolTipInfo.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(clicked: View) {
                mFormViewPresenter.attachToView(
                    view,
                    currentControlData
                )
            }
        })
    }

    /**
     * Loads the items, selects a starting row and wires selection events. overrideValue, when not
     * blank, beats every other source for the starting row. overrideFlag decides whether the event
     * dispatcher is created and sets the final dataLoading value, which is the inverse of the
     * flag.
     */
    fun parseSpinnerData(
        activity: Activity,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        textInputLayout: TextInputLayout,
        spinner: Spinner,
        overrideValue: String? = null,
        overrideFlag: Boolean = true
    ) {
        var responseData: String? = null
        val cgControlDfn = currentControlData.optJSONObject("CG_CONTROL_DFN")
        val cgControlDfnRow =
            cgControlDfn?.optJSONObject("CG_CONTROL_DFN_ROW")


        // With no CG_CONTROL_DFN_ROW this is null and no branch matches, so this call installs no
        // adapter and lovList stays empty.
        val DATA_SOURCE = cgControlDfnRow?.optString("DATA_SOURCE")

        // The row-level BR_APPLICABILITY is used when the row has that key. Otherwise the
        // control-level value is read, which is "" when it is absent there too.
        var BR_APPLICABILITY: String? =
            cgControlDfnRow?.optString("BR_APPLICABILITY", null)
        if (BR_APPLICABILITY == null) BR_APPLICABILITY =
            currentControlData.optString("BR_APPLICABILITY")

        var lovList: List<AutoCompleteLov> =
            ArrayList<AutoCompleteLov>()
        var data = JSONArray()
        mFormViewPresenter.refresh()

        try {
            when (DATA_SOURCE) {
                "ONLINE" -> {
                    // The ONLINE request runs on a new thread, so everything after the try block
                    // runs first, on an empty lovList. The real list, default selection and
                    // onItemSelected are applied later, on the UI thread, and only when the
                    // response is not blank.
                    val t = Thread {
                        mFormViewPresenter.loadWithCallback(
                            currentControlData,
                            "LV",
                            object :
                                ResponseCallback4<FormEvent> {
                                override fun onResult(
                                    t: FormEvent,
                                    objects: String
                                ) {
                                    if (!isBlankValue(objects)) {
                                        activity.runOnUiThread {
                                            // This code runs after parseSpinnerData has returned,
                                            // so the try/catch around the thread start does not
                                            // cover this parsing and population.
                                            data = JSONArray(objects)
                                            lovList = populateSpinner(
                                                data,
                                                currentControlData,
                                                spinner,
                                                activity,
                                                mFormViewPresenter,
                                                BR_APPLICABILITY
                                            )
                                            selectDefaultItem(
                                                lovItems = lovList,
                                                code = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE",
                                                spinner = spinner,
                                                defaultValue = currentControlData.optString("DEFAULT_VALUE"),
                                                overrideValue = overrideValue,
                                                mFormViewPresenter = mFormViewPresenter
                                            )
                                            onItemSelected(
                                                mFormViewPresenter,
                                                currentControlData,
                                                spinner,
                                                mCurrentData
                                            )
                                            // Repeats the end-of-load flag value once the
                                            // asynchronous list has actually been applied.
                                            dataLoading = !overrideFlag
                                        }
                                    }
                                }

                            })
                    }
                    t.start()
                }

                "FIXED" -> {
                    // FIXED items come only from a CG_VALUES_MST that is a JSONArray. Any other
                    // value leaves lovList empty and installs no adapter. The toString round trip
                    // builds a separate array from the definition's one.
                    val ja = cgControlDfnRow?.opt("CG_VALUES_MST")
                    if (ja is JSONArray) {
                        val myjsonString = ja.toString()
                        data = JSONArray(myjsonString)
                        lovList = populateSpinner(
                            data,
                            currentControlData,
                            spinner,
                            activity,
                            mFormViewPresenter,
                            BR_APPLICABILITY
                        )
                    }
                }

                "LOV" -> {
                    // Looks up DATA_OBJECT in tb_lov_mst where MASTER_TYPE equals LOV_PROPERTY_ID.
                    // A missing registry or a blank result leaves data empty, so the spinner gets
                    // an empty adapter.
                    val DataObject =
                        LovRegistry.getInstance(activity)
                    if (DataObject != null) {
                        responseData = DataObject.findValue(
                            "tb_lov_mst",
                            "DATA_OBJECT",
                            "MASTER_TYPE", cgControlDfnRow!!.optString("LOV_PROPERTY_ID")
                        )
                    }
                    if (!isBlankValue(responseData)) {
                        data = JSONArray(responseData)
                    }
                    lovList = populateSpinner(
                        data,
                        currentControlData,
                        spinner,
                        activity,
                        mFormViewPresenter,
                        BR_APPLICABILITY
                    )
                }

                "BO" -> {
                    val CG_OBJ_MAP = cgControlDfnRow!!.opt("CG_OBJ_MAP")
                    lovList = populateSpinner(
                        toJsonArray(CG_OBJ_MAP, activity),
                        currentControlData,
                        spinner,
                        activity,
                        mFormViewPresenter,
                        BR_APPLICABILITY
                    )
                }
            }
        } catch (e: Exception) {
            // Any parsing or lookup failure is only logged. lovList keeps whatever it held, and
            // the selection steps below still run.
            Logger.recordLog(
                "Some issue in LOV : $e",
                activity
            )
            Logger.logException(e)
        }
        // Cleared before the dispatcher is created, so the first result callback that arrives
        // while the flag is false is only armed and does not forward a selection.
        dataLoading = false

        if (overrideFlag) {
            val withCodeAndCallback = ControlEventDispatcher(
                activity = activity,
                view = spinner,
                controlData = currentControlData,
                formViewPresenter = mFormViewPresenter,
                formData = mCurrentData,
                resultCallback = { callback ->
                    if (dataLoading) {
                        // Forwards the selection on Dispatchers.Default, then signals completion
                        // by invoking the supplied callback with null.
                        DefaultControlProvider.launch(Dispatchers.Default) {
                                onItemSelected(
                                    mFormViewPresenter,
                                    currentControlData,
                                    spinner,
                                    mCurrentData
                                )
                                callback?.invoke(null)
                        }

                    }
                    dataLoading = true
                },
                successCallback = {},
                failureCallback = {},
                textInputLayout = textInputLayout
            )
            withCodeAndCallback.dispatchEvent("ONITEMSELECTED")
        }
        // selectDefaultItem sets dataLoading to true but always returns false, so after this
        // assignment the flag is false.
        dataLoading = selectDefaultItem(
            lovItems = lovList,
            code = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE",
            spinner = spinner,
            defaultValue = currentControlData.optString("DEFAULT_VALUE"),
            overrideValue = overrideValue,
            mFormViewPresenter = mFormViewPresenter
        )
        // Pushes the initial selection to the presenter on the main dispatcher. For ONLINE sources
        // the spinner has no items yet, so getSelectedItem is null and nothing is written until
        // the response arrives.
        DefaultControlProvider.launch(Dispatchers.Main) {
                onItemSelected(
                    mFormViewPresenter,
                    currentControlData,
                    spinner,
                    mCurrentData
                )
        }
        // With the default overrideFlag true, the flag ends as false. A caller passing false gets
        // no dispatcher, and the flag ends as true.
        dataLoading = !overrideFlag
    }

    /**
     * Requires a selected item. With an empty adapter getSelectedItem() is null and nothing is
     * written.
     */
    private fun onItemSelected(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        spinner: Spinner,
        mCurrentData: JSONObject
    ) {
        val selected = spinner.getSelectedItem() as? AutoCompleteLov ?: return
        mFormViewPresenter.refresh()
        // parent_code is written with updateData before code is merged with mergeData. Both calls
        // use the same control and form data.
        mFormViewPresenter.updateData(
            currentControlData,
            selected.parent_code,
            mCurrentData
        )
        mFormViewPresenter.mergeData(
            currentControlData,
            selected.code,
            mCurrentData
        )
    }

    private fun populateSpinner(
        data: JSONArray,
        currentControlData: JSONObject,
        spinner: Spinner,
        activity: Activity,
        mFormViewPresenter: FormViewPresenter,
        BR_APPLICABILITY: String?
    ): List<AutoCompleteLov> {
        // The threshold is checked against the raw data length, before getLovList filters by
        // BR_APPLICABILITY. For example, with item_count 5, five raw rows cap the popup height
        // even if fewer remain after filtering.
        val count: Int = activity.getResources()
            .getInteger(dataon.decimal.jsfconnectorapp.connector_prod.R.integer.item_count)
        if (data.length() >= count) setDropdownHeight(spinner)
        // optInt turns a non-numeric CONTROL_ID into 0 for this lookup.
        val lovList: List<AutoCompleteLov> =
            mFormViewPresenter.getLovList(
                currentControlData.optInt("CONTROL_ID"),
                data,
                BR_APPLICABILITY
            )
        // Each call installs a new adapter, replacing any earlier one, and the spinner's selection
        // follows the new list.
        spinner.setAdapter(SpinnerAdapter(activity, lovList))
        return lovList
    }

    /**
     * Reaches Spinner's private mPopup field by reflection. If the field is missing or does not
     * hold a ListPopupWindow, the exception is logged and the dropdown keeps its default height.
     */
    private fun setDropdownHeight(spinner: Spinner) {
        try {
            val popup = Spinner::class.java.getDeclaredField("mPopup")
            popup.setAccessible(true)

            // Get private mPopup member variable and
            // try cast it to ListPopupWindow
            val popupWindow = popup.get(spinner) as ListPopupWindow

            // Set popupWindow height to 500px
            popupWindow.height = 500
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * The starting code is chosen in this order: overrideValue if not blank, then the presenter's
     * label for "<ASSOCIATED_ATTRIBUTE_ID>.CODE" if not blank, then DEFAULT_VALUE. For example,
     * override null, label "M" and default "F" select the row whose code is "M".
     */
    private fun selectDefaultItem(
        lovItems: List<AutoCompleteLov>,
        code: String,
        spinner: Spinner,
        defaultValue: String?,
        overrideValue: String?,
        mFormViewPresenter: FormViewPresenter
    ): Boolean {
        var DefaultValue = defaultValue
        var defValue = overrideValue
        val label: String? = mFormViewPresenter.getLabel(code)
        if (isBlankValue(defValue)) {
            defValue = label
        }
        if (!isBlankValue(defValue)) {
            DefaultValue = defValue
        }
        var DefaultIndex = 0
        // Only the first item with a matching code counts. If none matches, item is null and
        // indexOf returns -1.
        val item: AutoCompleteLov? = lovItems.firstOrNull { it.code == DefaultValue }
        DefaultIndex =
            lovItems.indexOf(item)
        // An unmatched code falls back to the first row. An empty list also leads to
        // setSelection(0).
        if (DefaultIndex == -1) DefaultIndex = 0
        spinner.setSelection(DefaultIndex)
        // This side effect is overwritten by the caller at the synchronous call site, which
        // assigns the false return value, and also in the ONLINE path, which sets the flag right
        // after.
        dataLoading = true
        return false
    }
}
