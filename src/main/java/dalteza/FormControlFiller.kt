/*
 * Pushes one value into views built from JSON control descriptions. populateLayout picks each
 * description whose CONTROL_ID matches, or whose nonzero CONTROL_GROUP_ID matches, logs it, and
 * hands its view to fillView. fillView dispatches on the view's class and recurses through
 * LinearLayout and RelativeLayout children until it reaches a TextInputLayout or TextView. There
 * the value becomes text, a spinner selection, or checked radio buttons or check boxes. No state
 * is kept between calls.
 */
package dalteza

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.view.widget.LinearLayoutCheckbox

import java.util.HashMap

import org.json.JSONObject

class FormControlFiller {
    fun populateLayout(
        context: Activity,
        layout: LinearLayout?,
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        selectedControlId: Int = 0,
        selectedGroupId: Int = 0,
        valueTobeSelected: String? = null
    ) {
        // A direct control match wins over a group match. For example, with selectedGroupId 5, an
        // entry with CONTROL_ID 12 and CONTROL_GROUP_ID 5 fills the view found under id 5, unless
        // selectedControlId is 12.
        for (controlData in mParentLayoutHashMap.values) {
            val controlId = controlData.optInt("CONTROL_ID")
            val controlGroupId = controlData.optInt("CONTROL_GROUP_ID")
            val control = layout?.findViewById<View>(controlId)
            val group = layout?.findViewById<View>(controlGroupId)
            if (selectedControlId == controlId) {
                val controlIdString = controlId.toString()
                TraceLogger.logControl(context, controlIdString, valueTobeSelected)
                control?.let { fillView(context, it, controlData, autoCompleteTextViewData, valueTobeSelected) }
            } else if (controlGroupId == selectedGroupId && controlGroupId != 0 && selectedGroupId != 0) {
                val groupString = controlGroupId.toString()
                TraceLogger.logControl(context, groupString, valueTobeSelected)
                group?.let { fillView(context, it, controlData, autoCompleteTextViewData, valueTobeSelected) }
            }
        }
    }

    fun fillView(
        context: Activity,
        view: View,
        controlData: JSONObject,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        valueTobeSelected: String?
    ) {
        // TextInputLayout extends LinearLayout, so its branch must stay before the LinearLayout
        // one, or input layouts would be walked as plain containers.
        when (view) {
            is TextInputLayout -> fillTextInputLayout(context, view, controlData, autoCompleteTextViewData, valueTobeSelected)
            is LinearLayout -> fillLinearLayout(context, view, controlData, autoCompleteTextViewData, valueTobeSelected)
            is RelativeLayout -> fillRelativeLayout(context, view, controlData, autoCompleteTextViewData, valueTobeSelected)
            is TextView -> {
                // Only TV controls take text here, and only on the TextView whose tag equals the
                // CONTROL_ID string, since the tag is compared by equals.
                if (controlData.optString("CONTROL_TYPE").equals("TV", ignoreCase = true)) {
                    if (view.tag == controlData.optString("CONTROL_ID")) {
                        view.text = valueTobeSelected
                    }
                }
            }
        }
    }

    fun fillRelativeLayout(
        context: Activity,
        relativeLayout: RelativeLayout,
        controlData: JSONObject,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        valueTobeSelected: String?
    ) {
        // Only direct children are walked here; nested containers are reached because fillView
        // calls back into these walkers.
        for (i in 0 until relativeLayout.childCount) {
            val insideView = relativeLayout.getChildAt(i)
            fillView(
                context,
                insideView,
                controlData,
                autoCompleteTextViewData,
                valueTobeSelected
            )
        }
    }

    fun fillLinearLayout(
        context: Activity,
        linearLayout: LinearLayout,
        controlData: JSONObject,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        valueTobeSelected: String?
    ) {
        for (i in 0 until linearLayout.childCount) {
            val insideView = linearLayout.getChildAt(i)
            fillView(
                context,
                insideView,
                controlData,
                autoCompleteTextViewData,
                valueTobeSelected
            )
        }
    }

    fun fillTextInputLayout(
        context: Activity,
        inputLayout: TextInputLayout,
        controlData: JSONObject,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        valueTobeSelected: String?
    ) {
        // The child at index 1 is inspected. If there is none, getChildAt returns null, no branch
        // matches, and the edit text path runs.
        val v = inputLayout.getChildAt(1)
        when (v) {
            is Spinner -> {
                // Spinner options come from autoCompleteTextViewData, keyed by the integer
                // CONTROL_ID. A missing key gives null, and selectSpinnerPosition then does
                // nothing.
                val lovList = autoCompleteTextViewData[controlData.optInt("CONTROL_ID")]
                selectSpinnerItem(context, v, lovList, valueTobeSelected)
            }
            is LinearLayoutCheckbox -> checkCheckBoxes(v, valueTobeSelected)
            is RadioGroup -> checkRadioButton(v, valueTobeSelected)
            else -> {
                when (inputLayout.editText) {
                    is AutoCompleteTextView -> setTextInputText(inputLayout, valueTobeSelected)
                    else -> inputLayout.editText?.setText(valueTobeSelected)
                }
            }
        }
    }

    fun setTextInputText(inputLayout: TextInputLayout, valueTobeSelected: String?) {
        inputLayout.editText?.setText(valueTobeSelected)
    }

    fun checkRadioButton(radioGroup: RadioGroup, valueTobeSelected: String?) {
        val nChildCount = radioGroup.childCount
        // A blank value clears every button. Otherwise only buttons whose tag equals the value are
        // checked, and the others are not touched here. Every child must be a RadioButton or the
        // cast throws.
        var isBlankValue = AppUtils2.isBlankValue(valueTobeSelected)
        if (!isBlankValue) {
            for (k in 0 until nChildCount) {
                val res = radioGroup.getChildAt(k)
                val tBtn = res as RadioButton
                if (tBtn.tag == valueTobeSelected)
                    tBtn.isChecked = true
            }
        } else {
            for (k in 0 until nChildCount) {
                val res = radioGroup.getChildAt(k)
                val tBtn = res as RadioButton

                tBtn.isChecked = false
            }
        }
    }

    fun checkCheckBoxes(linearLayoutCheckbox: LinearLayoutCheckbox, valueTobeSelected: String?) {
        // Children that are not CheckBoxes are skipped, and boxes are only ever checked, never
        // cleared, so earlier selections stay.
        for (k in 0 until linearLayoutCheckbox.childCount) {
            val view = linearLayoutCheckbox.getChildAt(k)
            if (view is CheckBox) {
                val cbox = view
                if (cbox.tag == valueTobeSelected) {
                    cbox.isChecked = true
                }
            }
        }
    }

    fun selectSpinnerItem(
        context: Activity,
        spinner: Spinner,
        lovList: List<AutoCompleteLov>?,
        obj: String?
    ) {
        // The value serves both as the blank test and as the code to match.
        selectSpinnerPosition(lovList, obj, spinner, obj)
    }

    fun selectSpinnerPosition(
        lovList: List<AutoCompleteLov>?,
        string: String?,
        spinner: Spinner,
        obj: String?
    ) {
        // A null list leaves the spinner as it is. A blank value resets it to position 0 without
        // animation. Otherwise the first entry whose code equals the value is selected, which
        // assumes the spinner's items follow lovList order. For codes "", "A", "B" and value "B",
        // position 2 is selected; with no match the selection is unchanged.
        if (lovList != null) {
            var isBlankValue = AppUtils2.isBlankValue(obj)
            if (isBlankValue) {
                spinner.setSelection(0, false)
            } else {
                val nosOfLovs = lovList.size
                for (k in 0 until nosOfLovs) {
                    val lov = lovList[k]
                    if (lov.code == string) {
                        spinner.setSelection(k)
                        break
                    }
                }
            }
        }
    }
}
