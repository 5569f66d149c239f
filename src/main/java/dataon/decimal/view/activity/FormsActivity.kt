/*
 * Hosts a form whose layout and behaviour come from a JSON configuration: the form id from the
 * launching intent selects the configuration that DbMiddleware returns, its business rules are
 * registered, and the widgets are then built by FormLayoutRenderer and the presenter. The activity
 * also implements FormView, so the presenter calls back into it to enable, hide or fill controls,
 * show messages and open other forms. Both the activity and the presenter read that configuration
 * (mCurrentData). The presenter is created in onCreate and must exist before any other callback
 * runs. Later resumes re-render the form, and onStop resets the presenter.
 */
package dataon.decimal.view.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.content.Intent
import android.content.pm.ActivityInfo

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R as AppR
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import java.lang.ref.WeakReference

import dalteza.AnalyticsTracker
import dalteza.AppUtils
import dalteza.AppUtils2
import dalteza.AutoCompleteAdapter
import dalteza.BaseFormActivity
import dalteza.ActionFilter
import dalteza.DateUtils
import dalteza.ActionTaskHandler2
import dalteza.EnableableView
import dalteza.FormLayoutRenderer
import dalteza.FormViewPresenter
import dalteza.FormView
import dalteza.WidgetHolder
import dalteza.LogBuffer
import dalteza.NotifyUtils
import dalteza.SpinnerAdapter
import dalteza.Utils

import org.json.JSONObject

/**
 * Clicks on the action-bar buttons and the debug icon come back through onClick, since the
 * activity registers itself as their listener.
 */
open class FormsActivity : BaseFormActivity(), FormView, View.OnClickListener {

    /**
     * Form configuration loaded in onCreate and exposed as currentFormData; reading it before
     * onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mCurrentData: JSONObject
    private lateinit var mFormViewPresenter: FormViewPresenter
    /**
     * Parsed from the "formId" extra; navigateToForm falls back to it when the caller passes 0 as
     * the current form id.
     */
    private var formId = 0
    /**
     * Stays false unless the configuration has a non-zero DISABLE_VALID_GRP_ID, in which case it
     * holds the result of evaluating that business rule; it is passed to showForm.
     */
    private var formEnabled = false
    /**
     * Reset to false in onCreate so the first onResume skips re-rendering, because the initial
     * render happens in the delayed runnable.
     */
    private var hasResumed = false
    /**
     * Filled by showForm; in actionBarButtons, index 0 belongs to the second action-bar button and
     * indices from 1 up feed the popup menu.
     */
    private lateinit var drawWidgets: WidgetHolder
    private lateinit var scrollView: ScrollView

    private val layoutResId = AppR.layout.activity_forms
    override val currentFormData: JSONObject
        get() = mCurrentData

    /**
     * For request codes 10006 and 10 the current form JSON is attached to the result intent; a
     * null intent gets nothing added, because of the safe calls. Every result is then forwarded to
     * the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10006 -> {
                data?.putExtra("currentControlData", currentFormData.toString())
            }
            10 -> {
                data?.putExtra("mCurrentData", currentFormData.toString())
                data?.putExtra("from", "AADHAARVRF")
            }
        }
        mFormViewPresenter.handleActivityResult(requestCode, resultCode, data, "")
    }

    /**
     * Does not call super, so back never closes the screen directly; the presenter decides, for
     * example through a QUITDIALOG message handled in handleMessage.
     */
    override fun onBackPressed() {
        mFormViewPresenter.validateControl(currentFormData)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivActionBarButton -> {
                val popupMenu = PopupMenu(this, view)
                val mActionBarButton = drawWidgets.actionBarButtons

                // Starts at 1 because entry 0 is served by ivActionBarButtonTwo. The menu group id
                // is set to the array index so the click listener can find the control again.
                for (i in 1 until mActionBarButton.size) {
                    val control = mActionBarButton[i] as JSONObject
                    val label = Utils.getLocalizedValue(
                        control.optString("CAPTION"),
                        control.opt("CAPTION_LANGUAGES")
                    )
                    // "Y" always adds the item, "N" adds it only when its visibility group is
                    // valid, and any other value leaves it out.
                    if (control.optString("DEFAULT_VISIBILITY") == "Y")
                        popupMenu.menu.add(i, control.optInt("CONTROL_ID"), i, label)
                    else if (control.optString("DEFAULT_VISIBILITY") == "N") {
                        if (mFormViewPresenter.isGroupValid(control.optInt("VISIBILITY_VALID_GRP_ID"), false)) {
                            popupMenu.menu.add(i, control.optInt("CONTROL_ID"), i, label)
                        }
                    }
                }

                // groupId maps back to the array, e.g. an item added at i = 3 resolves to
                // mActionBarButton[3]. A control whose DEFAULT_ENABLE is not "Y" does nothing, yet
                // the click still counts as handled.
                popupMenu.setOnMenuItemClickListener { item ->
                    val control = mActionBarButton[item!!.groupId] as JSONObject
                    if (control.optString("DEFAULT_ENABLE") == "Y")
                        handleActionButton(control)
                    true
                }
                popupMenu.show()
            }
            R.id.ivActionBarButtonTwo -> {
                val control = drawWidgets.actionBarButtons[0] as JSONObject
                if (control.optString("DEFAULT_ENABLE") == "Y")
                    handleActionButton(control)
            }

            R.id.ivActionBarDebugButton -> {
                LogBuffer.flushFormLogs()
                ActionTaskHandler2().openDebugActivity(baseContext)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        Utils.setSecureFlag(this)

        val extras = intent.extras
        // Both non-null assertions and toInt mean a missing extras bundle, a missing "formId" or a
        // non-numeric id ends in an exception here.
        val idString = extras!!.getString("formId")!!

        formId = idString.toInt()

        Logger.logDebug("FormsActivity Start: ", DateUtils.formatCurrentDate("dd-MMMM-yyyy HH:mm:ss") + " formID: " + formId)
        mCurrentData = DbMiddleware.getComponentConfig("FORM", formId.toString(), this)

        Utils.addBusinessRules(mCurrentData.optJSONArray("BUS_VALIDATION_GRP_DFN"))

        LogBuffer.formId = "${mCurrentData.optString("FORM_HEADER")} (id=$formId)"
        LogBuffer.log(LogBuffer.LogTag.FORM, baseContext, "")

        // A non-empty "formType" extra overrides the configuration; with no extra, getString
        // returns the "" default and the config's FORM_TYPE is used.
        val formType = if (extras.getString("formType", "") == "") {
            mCurrentData.optString("FORM_TYPE")
        } else {
            extras.getString("formType")
        }
        // Form type and orientation are set before super.onCreate, and the layout is inflated only
        // after it.
        setFormType(formType)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        // The activity is passed as both context and FormView; clearing widgetMap keeps out any
        // entries already present in the presenter's map.
        mFormViewPresenter = FormViewPresenterImpl(this, this, findViewById<LinearLayout>(R.id.mFormsLayoutll))
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.clear()

        // Hidden again at the end of the delayed runnable, or in onStop if the activity stops
        // first.
        AppUtils.showProgress(Utils.getMessage(AppR.string.hold_on_message, "DEF134", this), this)
        hasResumed = false

        findViewById<View>(R.id.ivActionBarButtonTwo).setOnClickListener(this)
        findViewById<View>(R.id.ivActionBarButton).setOnClickListener(this)
        val ivActionBarDebugButton = findViewById<ImageView>(R.id.ivActionBarDebugButton)
        ivActionBarDebugButton.setOnClickListener(this)
        // The debug icon is visible only when the flag is true; a null flag throws here.
        ivActionBarDebugButton.visibility = if (CopManager.showFromDebugIcon!!) View.VISIBLE else View.GONE

        drawWidgets = WidgetHolder()
        scrollView = findViewById<ScrollView>(R.id.sv_ff)

        // Posting with a 50 ms delay lets onCreate return before the form is built; the runnable
        // still runs on the main thread.
        Handler(Looper.myLooper()!!).postDelayed({

            // A group id of 0 means no disabling rule, so formEnabled keeps its false default.
            if (mCurrentData.optInt("DISABLE_VALID_GRP_ID") != 0) {
                formEnabled = ActionFilter.evaluateBusinessRule(this, HashMap<String, ArrayList<String>>(), mCurrentData.optInt("DISABLE_VALID_GRP_ID"))
            }
            // Order matters: loadForm prepares the form, showForm draws header, body and lower
            // buttons into drawWidgets, and renderInLayout then applies the configuration to the
            // rendered layout.
            loadForm(formType, WeakReference<FormViewPresenter>(mFormViewPresenter), mCurrentData, formId)
            val mFormLayoutRenderer = FormLayoutRenderer()
            mFormLayoutRenderer.showForm(
                mCurrentData,
                findViewById<TextView>(R.id.tv_forms_header),
                this,
                findViewById<LinearLayout>(R.id.mFormsLayoutll),
                mFormViewPresenter,
                findViewById<LinearLayout>(R.id.mFormsLowerButtonLayout),
                drawWidgets,
                formEnabled
            )
            mFormViewPresenter.renderInLayout(mCurrentData, findViewById<LinearLayout>(R.id.mFormsLayoutll))
            AppUtils.hideProgress()
        }, 50)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mFormViewPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The screen name combines the id and header, e.g. "ID 10  HEADER Leave". From the second
     * resume on, the presenter is dismissed and the form re-rendered.
     */
    override fun onResume() {
        val screenName = "ID $formId" + "  " + "HEADER ${mCurrentData.optString("FORM_HEADER")}"
        AnalyticsTracker.setScreenName(this, screenName)
        if (hasResumed) {
            mFormViewPresenter.dismiss()
            mFormViewPresenter.renderInLayout(mCurrentData, findViewById<LinearLayout>(R.id.mFormsLayoutll))
        }
        hasResumed = true
        super.onResume()
    }

    /**
     * Hides the progress indicator too, in case the delayed render has not finished.
     */
    override fun onStop() {
        mFormViewPresenter.reset()
        AppUtils.hideProgress()
        super.onStop()
    }

    fun getScrollView(): ScrollView {
        return scrollView
    }

    override fun refreshForm() {
        mFormViewPresenter.renderInLayout(mCurrentData, findViewById<LinearLayout>(R.id.mFormsLayoutll))
    }

    override fun setBusy(busy: Boolean) {
    }

    /**
     * Finds the control's container by id and handles each TextInputLayout child by widget type:
     * auto-complete fields get a new adapter and text, spinners get an adapter and selection, and
     * chip rows in a FlexboxLayout are pruned. Only a LinearLayout container is handled.
     */
    override fun populateAutoComplete(list: MutableList<AutoCompleteLov>, controlId: Int, savedControlCode: String, currentControl: JSONObject?, currentFormData: JSONObject, aconfig: Boolean) {

        val codeValues = findViewById<LinearLayout>(R.id.mFormsParentLayoutll).findViewById<View>(controlId)
        if (codeValues is LinearLayout) {
            for (i in 0 until codeValues.childCount) {
                val layout = codeValues.getChildAt(i)
                if (layout is TextInputLayout) {
                    val uiInputWidget = layout.editText
                    val type = layout.getChildAt(1)
                    if (uiInputWidget != null && uiInputWidget is AutoCompleteTextView) {
                        val adapter = AutoCompleteAdapter(AppR.layout.auto_complete_item, list)
                        uiInputWidget.setAdapter(adapter)

                        // The first item's value is the default, replaced by the saved code's
                        // value when one is found: with [(A,"Alpha"),(B,"Beta")], saved code "B"
                        // shows "Beta", while an unknown code leaves "Alpha".
                        if (list.isNotEmpty() && !TextUtils.isEmpty(list[0].value))
                            uiInputWidget.setText(list[0].value)

                        val value = findValueByCode(savedControlCode, list)
                        if (list.isNotEmpty() && !TextUtils.isEmpty(value))
                            uiInputWidget.setText(value)
                    } else if (uiInputWidget != null && uiInputWidget is AutoCompleteTextView) {
                        val adapter = AutoCompleteAdapter(AppR.layout.auto_complete_item, list)
                        uiInputWidget.setAdapter(adapter)

                        val value = findValueByCode(savedControlCode, list)
                        if (list.isNotEmpty() && !TextUtils.isEmpty(value))
                            uiInputWidget.setText(value)
                    } else if (type is Spinner) {
                        val adapter = SpinnerAdapter(this, list)
                        type.adapter = adapter
                        // An unmatched or blank saved code selects index 0.
                        val index = findCodeIndex(savedControlCode, list)
                        type.setSelection(index)
                    } else if (type is FlexboxLayout) {
                        val flexboxLayout = type
                        // Iterates backwards so removeViewAt does not shift the positions of chips
                        // still to be visited.
                        for (index in flexboxLayout.childCount - 1 downTo 0) {
                            val jChild = flexboxLayout.getChildAt(index)
                            val autoCompleteLov = jChild.tag as AutoCompleteLov
                            // When aconfig is false, chips whose code is still in the new list are
                            // kept; when true, every chip is removed. Each removed chip's code is
                            // also dropped from the presenter's selection set for this control.
                            if (!aconfig) {
                                val currentData = list.find { it.code == autoCompleteLov.code }
                                if (currentData != null) {
                                    continue
                                }
                            }
                            flexboxLayout.removeViewAt(index)
                            val test = (mFormViewPresenter as FormViewPresenterImpl).controlDataMap
                            val currentControlSelectedDataCode = test[controlId.toString()]
                            currentControlSelectedDataCode?.remove(autoCompleteLov.code)
                        }

                        // Hands the control back to the presenter after the chips change.
                        if (currentControl != null)
                            mFormViewPresenter.mergeData(currentControl, null, currentFormData)
                    }
                }
            }
        }

    }

    /**
     * Returns "" for a blank code, for no match, or for a matching item with a null value; the
     * first match wins.
     */
    private fun findValueByCode(code: String, models: List<AutoCompleteLov>): String {
        if (AppUtils2.isBlankValue(code)) return ""
        for (mModel in models) {
            if (mModel.code == code) {
                return mModel.value ?: ""
            }
        }
        return ""
    }

    /**
     * Returns 0 both for no match and for a blank code, so the caller cannot tell these apart from
     * a real match on the first item.
     */
    private fun findCodeIndex(code: String, models: List<AutoCompleteLov>): Int {
        if (AppUtils2.isBlankValue(code)) return 0
        for (i in models.indices) {
            if (models[i].code == code) {
                return i
            }
        }
        return 0
    }

    /**
     * Input widgets are toggled directly; a LinearLayout has its children toggled, plus the
     * children of any nested RelativeLayout; a RelativeLayout is walked up to three levels.
     * EnableableView is checked last, so a custom view that is also one of the layouts takes the
     * layout branch. Any other view, or an id that is not found, is left unchanged.
     */
    override fun setControlEnabled(controlId: Int, enable: Boolean, params: Params) {
        val mView = findViewById<View>(R.id.mFormsParentLayoutll).findViewById<View>(controlId)
        if (mView is EditText || mView is AutoCompleteTextView || mView is Spinner || mView is CheckBox || mView is TextInputLayout) {
            setViewEnabled(mView, enable, params)
        } else if (mView is LinearLayout) {
            for (i in 0 until mView.childCount) {
                val childView = mView.getChildAt(i)
                if (childView is RelativeLayout) {
                    for (j in 0 until childView.childCount){
                        val subChildView = childView.getChildAt(j)
                        setViewEnabled(subChildView, enable, params)
                    }
                }
                setViewEnabled(childView, enable, params)
            }
        }else if (mView is RelativeLayout) {
            for (i in 0 until mView.childCount) {
                val childView = mView.getChildAt(i)
                if (childView is RelativeLayout) {
                    for (j in 0 until childView.childCount){
                        val subChildView = childView.getChildAt(j)
                        setViewEnabled(subChildView, enable, params)
                    }
                } else if (childView is LinearLayout) {
                    for (j in 0 until childView.childCount) {
                        val subChild = childView.getChildAt(j)
                        if (subChild is RelativeLayout) {
                            for (k in 0 until subChild.childCount) {
                                val subLinkChild = subChild.getChildAt(k)
                                setViewEnabled(subLinkChild, enable, params)
                            }
                        } else {
                            setViewEnabled(subChild, enable, params)
                        }
                    }
                }
                setViewEnabled(childView, enable, params)
            }
        } else if (mView is EnableableView) {
            mView.isEnabled = enable
        }
    }

    /**
     * A RatingBar stays enabled and switches to indicator mode instead; a TextInputLayout toggles
     * its inner EditText when present and drops focus. Other views are skipped when the current
     * control's type is "EDBTN"; with no control data the comparison is false, so the view is
     * toggled.
     */
    private fun setViewEnabled(view: View, enable: Boolean, params: Params) {
        when (view) {
            is RatingBar -> {
                view.setIsIndicator(!enable)
            }
            is TextInputLayout -> {
                if (view.editText != null)
                    view.editText!!.isEnabled = enable
                else
                    view.isEnabled = enable
                view.clearFocus()
            }
            else -> {
                if (!params.currentControlData?.optString("CONTROL_TYPE").equals("EDBTN"))
                    view.isEnabled = enable
            }
        }
    }

    /**
     * Hiding uses GONE, so the control frees its space. For a TextInputLayout the inner EditText
     * is toggled as well as the layout itself. An id not found in the form is ignored.
     */
    override fun setViewVisible(controlId: Int, visible: Boolean) {
        val mView = findViewById<View>(R.id.mFormsParentLayoutll).findViewById<View>(controlId)
        if (mView != null) {
            if (visible) {
                if (mView is TextInputLayout) {
                    if (mView.editText != null) mView.editText!!.visibility = View.VISIBLE else mView.visibility = View.VISIBLE
                }
                mView.visibility = View.VISIBLE
            } else {
                if (mView is TextInputLayout) {
                    if (mView.editText != null) mView.editText!!.visibility = View.GONE else mView.visibility = View.GONE
                }
                mView.visibility = View.GONE
            }
        }
    }

    /**
     * Errors are cleared first; validation runs only when IS_VALIDATION_REQUIRED is "Y". On
     * success the presenter runs the control's options and hides the progress indicator through
     * the passed callback.
     */
    private fun handleActionButton(currentControl: JSONObject) {
        AppUtils.showProgress(Utils.getMessage(AppR.string.getting_data, "DEF100", this), this)
        val bValidationRequired = currentControl.optString("IS_VALIDATION_REQUIRED") == "Y"
        mFormViewPresenter.clearErrors()
        if (!bValidationRequired || mFormViewPresenter.isValid()) {
            if (!AppUtils2.isBlankValue(currentControl.opt("CNTRL_EVENT_ACTIONS_DFN").toString()))
                AppUtils.showProgress(Utils.getMessage(AppR.string.getting_data, "DEF100", this), this)
            mFormViewPresenter.showOptionsWithFlag(0, currentControl, { _: String? -> AppUtils.hideProgress() }, null,"","",false)

        } else {
            // Runs when validation fails and no action starts.
            AppUtils.hideProgress()
        }
    }

    /**
     * "ERROR" shows a dialog, "INFO" shows a snackbar unless the text is blank, and other types
     * are ignored. The "QUITDIALOG" confirmation either runs the form's BACK_ACTION_ID through the
     * presenter or, when that id is 0, finishes the activity.
     */
    override fun handleMessage(strType: String, strMessage: String) {
        when (strType) {
            "ERROR" -> NotifyUtils.showDialog(this, strMessage, { }, true)
            "INFO" -> {
                if (!AppUtils2.isBlankValue(strMessage))
                    NotifyUtils.showSnackbar(this, findViewById<View>(R.id.mFormsParentLayoutll), strMessage)
            }
            "QUITDIALOG" -> {
                NotifyUtils.showDialog(this, strMessage, {
                    if (mCurrentData.optInt("BACK_ACTION_ID") != 0)
                        mFormViewPresenter.removeField(mCurrentData, "BACK_ACTION_ID")
                    else
                        this@FormsActivity.finish()
                    null
                }, false)
            }
        }
    }

    /**
     * A currentFormId of 0 means this activity's own form id is passed: navigateToForm("25", 0, …)
     * from form 10 opens form 25 with 10 as the current form.
     */
    override fun navigateToForm(formId: String, currentFormId: Int, displayMessage: String, addCurrentForm: Boolean, formType: String, previousFormTask: String) {
        if (currentFormId == 0)
            Utils.openForm(this, this, formId, this.formId, displayMessage, true, addCurrentForm, formType, previousFormTask)
        else
            Utils.openForm(this, this, formId, currentFormId, displayMessage, true, addCurrentForm, formType, previousFormTask)
    }

}
