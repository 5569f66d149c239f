/*
 * Supplies the shared behaviour of renderers that turn JSON control data into Android form views.
 * Implementers supply renderFormControl and getCurrentData, and the remaining members default to
 * helpers in FormFieldUtils, passing the renderer itself along. The helpers build HTML captions,
 * apply the visibility and enable rules, size views as a percentage of the usable screen height,
 * mask displayed text and answer JSON lookups. Captions go through the renderer's buildLabel, and
 * hasTooltip reads the renderer's getCurrentData, so overriding those two changes what the helpers
 * produce.
 */
package dalteza

import android.app.Activity
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import androidx.core.text.HtmlCompat
import dataon.decimal.Utility.Logger
import dataon.decimal.view.widget.CopRadioGroup
import dataon.decimal.view.widget.LinearLayoutCheckbox
import kotlin.jvm.internal.Ref.IntRef
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The renderers call the helpers below by their own name, FormFieldUtils. */
typealias FormFieldUtils = FormFieldRenderer.FormFieldUtils

/**
 * Each default member hands on to the FormFieldUtils body of the same purpose, so a renderer can
 * override any single step and keep the rest.
 */
interface FormFieldRenderer : ListFieldMapper {


    fun buildLabel(value:String): Spanned = FormFieldUtils.toHtmlSpanned(this, value)

    @Throws(JSONException::class)
    fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        childIndex: Int,
        isIntial: Boolean
    )

    /**
     * The default body does nothing, so renderers without buttons need not override it.
     */
    fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        isIntial: Boolean,
        buttonType: String
    ) {}

    /**
     * hasTooltip reads the tooltip keys from the object returned here.
     */
    fun getCurrentData(): JSONObject

    /* The renderers' shared steps; each hands on to its body in FormFieldUtils. */
    fun buildCaption(jsonObject: JSONObject, activity: HostActivity): Spanned =
        FormFieldUtils.buildCaption(this, jsonObject, activity)

    fun applyVisibility(
        mFormViewPresenter: FormViewPresenter, currentControlData: JSONObject, view: View,
        optionalView: View?, isIntial: Boolean, activity: HostActivity
    ) = FormFieldUtils.applyVisibility(this, mFormViewPresenter, currentControlData, view, optionalView, isIntial, activity)

    fun hasTooltip(): Boolean = FormFieldUtils.hasTooltip(this)

    fun calculateHeightPercent(percent: Int, mCurrentData: JSONObject, activity: HostActivity): Int =
        FormFieldUtils.calculateHeightPercent(this, percent, mCurrentData, activity)

    fun isVerticalOrientation(orientation: String): Boolean = FormFieldUtils.isVerticalOrientation(this, orientation)

    fun optKeyString(jsonObject: JSONObject, key: String, reqBlankCheck: Boolean): String =
        FormFieldUtils.optKeyString(this, jsonObject, key, reqBlankCheck)

    @Throws(JSONException::class)
    fun toJsonArray(cgObjMap: Any, activity: Activity): JSONArray = FormFieldUtils.toJsonArray(this, cgObjMap, activity)

    object FormFieldUtils{
        /** The interfaces' own lookups, which the renderers' overrides hand on to. */
        private val defaults = object : ListFieldMapper {}


        // This acts only on a CopRadioGroup and disables each direct child. Any other view is left
        // untouched.
        fun disableRadioChildren(renderer: FormFieldRenderer,radioParent: View) {


            if (radioParent is CopRadioGroup) {
                val radioGroup = radioParent
                for (i in 0 until radioGroup.childCount) {
                    radioGroup.getChildAt(i).isEnabled = false
                }
            }
        }

        // For a TextInputLayout that holds an edit text, only the inner field is toggled and the
        // layout keeps its own enabled state.
        fun setViewEnabled(renderer: FormFieldRenderer,view: View, enabled: Boolean) {
            if (view is TextInputLayout) {
                if (view.editText != null) {
                    view.editText!!.isEnabled = enabled

                } else view.isEnabled = enabled
            } else view.isEnabled = enabled
        }

        // This acts only on a LinearLayoutCheckbox and disables each direct child. Any other view
        // is left untouched.
        fun disableCheckboxChildren(renderer: FormFieldRenderer,checkboxParent: View) {


            if (checkboxParent is LinearLayoutCheckbox) {
                val grpChkbox = checkboxParent

                for (i in 0 until grpChkbox.childCount) {
                    grpChkbox.getChildAt(i).isEnabled = false
                }
            }
        }

        fun toHtmlSpanned(renderer: FormFieldRenderer,label: String): Spanned {
            // Flag 0 is HtmlCompat's legacy parsing mode.
            val halfCompat = HtmlCompat.fromHtml(label, 0)

            return halfCompat
        }

        fun buildCaption(
            renderer: FormFieldRenderer,
            jsonObject: JSONObject,
            activity: HostActivity
        ): Spanned {
            // A missing CAPTION gives an empty string. Database expressions are resolved before
            // localization, and the result goes through the renderer's buildLabel so that an
            // override there applies.
            var caption = jsonObject.optString("CAPTION")
            caption = Utils.resolveDbExpressions(caption, activity)
            caption = Utils.getLocalizedValue(caption, jsonObject.opt("CAPTION_LANGUAGES"))
            return renderer.buildLabel(caption)
        }


        fun calculateHeightPercent(
            renderer: FormFieldRenderer,
            percent: Int,
            mCurrentData: JSONObject,
            activity: HostActivity
        ): Int {

            // The usable height is the display height minus the navigation bar, status bar and
            // action bar. For example, with a height of 2000, bars of 100, 50 and 150, and percent
            // 40, the result is (2000 - 300) * 40 / 100 = 680.
            val displayMetrics = DisplayMetrics()

            activity.windowManager.getDefaultDisplay().getMetrics(
                displayMetrics
            )

            var currentScreenHeight = displayMetrics.heightPixels

            var navigationBarHeight = 0

            val resources = activity.resources

            // getIdentifier returns 0 when the platform has no such dimension.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")

            val resourceId2 = resources.getIdentifier("status_bar_height", "dimen", "android")

            var statusBarHeight = 0

            // Action bar height from the theme attribute
            val theme = activity.theme
            val styledAttributes =
                theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
            val actionbarHeight = styledAttributes.getDimension(0, 0f).toInt()
            styledAttributes.recycle()

            // The status bar height is read only when the navigation bar dimension exists.
            // Otherwise both heights stay 0 and only the action bar is subtracted.
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId)

                statusBarHeight = resources.getDimensionPixelSize(resourceId2)


            }
            val viewHeight: Int

            // A form with a sticky menu group gives up a further 38 units of the same pixel
            // measure as the bar heights.
            if (mCurrentData.optString("STICKY_MENU_GROUP_NAME").isNotBlank()) {
                navigationBarHeight += 38;


            }
            // Multiplying before dividing keeps precision, and the integer division then
            // truncates, for example 1701 * 40 / 100 = 680.
            viewHeight =
                ((currentScreenHeight - (navigationBarHeight + statusBarHeight + actionbarHeight)) * percent) / 100

            return viewHeight

        }

        // Scheme form: "(ranges)maskChar", ranges like 4L, 4R, -4L, -4R separated by commas
        fun applyMask(renderer: FormFieldRenderer,maskingScheme: String, view: TextView) {
            if (AppUtils2.isBlankValue(maskingScheme)) return
            // The IntRef boxes are shared by reference with the MaskTransformation, which reads
            // them whenever the text is drawn.
            val maskStartIndex = IntRef()
            maskStartIndex.element = 0
            val maskLastIndex = IntRef()
            maskLastIndex.element = 0
            // Everything after the closing parenthesis is taken as the mask text, but
            // MaskedSequence uses only its first character.
            val maskingCharacter =
                maskingScheme.subSequence(maskingScheme.indexOf(")") + 1, maskingScheme.length)
            // The range list is read from index 1 up to the first closing parenthesis, so the
            // scheme has to open with one character before the ranges.
            val maskingRange =
                maskingScheme.subSequence(1, maskingScheme.indexOf(")"))
            val ranges = maskingRange.split(",".toRegex())

            // Each range overwrites both indices, so only the last range in the list takes effect.
            // The minus forms are tested before the plain forms because "-4L" also contains "L".
            for (str in ranges) {
                if (str.contains("-L")) {
                    maskStartIndex.element = str.replace("-L", "").toInt()
                    // The indices come from the text length at the time of this call and are not
                    // updated if the text changes later. With 10 characters, "-4L" masks indices 4
                    // to 10, so it hides everything from the fifth character on.
                    maskLastIndex.element = view.getText().length
                } else if (str.contains("L")) {
                    maskStartIndex.element = 0
                    // For example, "4L" gives the inclusive indices 0 to 3, which masks the first
                    // four characters.
                    maskLastIndex.element = str.replace("L", "").toInt() - 1
                } else if (str.contains("-R")) {
                    maskStartIndex.element = 0
                    // For example, with 10 characters "-4R" gives the indices 0 to 6, so only the
                    // last three characters stay visible.
                    maskLastIndex.element = view.getText().length - str.replace("-R", "")
                        .toInt()
                } else if (str.contains("R")) {
                    maskLastIndex.element = view.getText().length
                    // For example, with 10 characters "4R" gives the indices 6 to 10, which masks
                    // the last four characters.
                    maskStartIndex.element = view.getText().length - str.replace("R", "")
                        .toInt()
                }
            }
            val maskTransformationMethod =
                MaskTransformation(
                    maskStartIndex,
                    maskLastIndex,
                    maskingCharacter
                )
            // Only the displayed text changes, and the view's underlying text keeps its real
            // characters.
            view.setTransformationMethod(maskTransformationMethod)
        }

        fun isVerticalOrientation(renderer: FormFieldRenderer,orientation: String): Boolean {

            var isVerticalOrientation = false
            // The match is exact and case-sensitive, so any other value, including "vertical",
            // counts as horizontal.
            if (orientation == "VERTICAL") isVerticalOrientation = true
            return isVerticalOrientation
        }

        // It extends PasswordTransformationMethod but replaces the display with a partial mask
        // instead of hiding every character.
        class MaskTransformation(
            private val maskStartIndex: IntRef,
            private val maskLastIndex: IntRef,
            private val maskingCharacter: CharSequence
        ) :
            PasswordTransformationMethod() {


            override fun getTransformation(
                source: CharSequence,
                view: View
            ): CharSequence {
                return MaskedSequence(source)
            }

            internal inner class MaskedSequence(private val source: CharSequence) :
                CharSequence {
                override val length: Int
                    get() = source.length

                override fun get(index: Int): Char {
                    // Both bounds are inclusive, so the character at maskLastIndex is masked too.
                    return (if (maskStartIndex.element <= index && maskLastIndex.element >= index) maskingCharacter.get(
                        0
                    ) else source[index])
                }

                override fun subSequence(
                    startIndex: Int,
                    endIndex: Int
                ): CharSequence {
                    return source.subSequence(startIndex, endIndex)
                }
            }
        }


        fun applyVisibility(
            renderer: FormFieldRenderer,
            mFormViewPresenter: FormViewPresenter,
            currentControlData: JSONObject,
            view: View,
            optionalView: View?,
            isIntial: Boolean,
            activity: HostActivity
        ) {

            // Missing keys read as an empty string or 0, and every value is logged before the
            // rules are applied.
            val defv = currentControlData.optString("DEFAULT_VISIBILITY")
            val disableGrp = currentControlData.optInt("DISABLE_VALID_GRP_ID")
            val disableOvr = currentControlData.optString("FORM_DISABLE_OVERRIDE")
            val enab = currentControlData.optString("DEFAULT_ENABLE")
            val visGrp = currentControlData.optInt("VISIBILITY_VALID_GRP_ID")
            Logger.recordLog("DEFAULT_VISIBILITY--[$defv]", activity)
            Logger.recordLog("DISABLE_VALID_GRP_ID--[$disableGrp]", activity)
            Logger.recordLog("FORM_DISABLE_OVERRIDE--[$disableOvr]", activity)
            Logger.recordLog("DEFAULT_ENABLE--[$enab]", activity)
            Logger.recordLog("VISIBILITY_VALID_GRP_ID--[$visGrp]", activity)

            // DEFAULT_VISIBILITY "N" hides the view, and for a TextInputLayout also its inner edit
            // text, but the visibility group check below can show it again.
            if (defv == "N") {
                view.visibility = View.GONE
                if (view is TextInputLayout) {
                    if (view.editText != null) {
                        view.editText!!.visibility = View.GONE
                    } else view.visibility = View.GONE
                }
            }

            // The && binds tighter than ||, so the control is disabled when its non-zero disable
            // group is valid, when DEFAULT_ENABLE is "N", or on the initial render unless
            // FORM_DISABLE_OVERRIDE is "Y".
            if (disableGrp != 0 && mFormViewPresenter.isGroupValid(disableGrp, false) || enab == "N" || isIntial && disableOvr != "Y") {
                setViewEnabled(renderer,view, false)
                if (optionalView != null) {
                    setViewEnabled(renderer,optionalView, false)


                    //disable the input elements in content area.
                    disableRadioChildren(renderer,optionalView)


                    //disable the input elements in content area.
                    disableCheckboxChildren(renderer,optionalView)
                }
            }

            // This runs last, so a valid visibility group wins over DEFAULT_VISIBILITY. Unlike the
            // disable group, a group id of 0 is not filtered out here and is passed straight to
            // isGroupValid.
            if (mFormViewPresenter.isGroupValid(visGrp, false)) {
                view.visibility = View.VISIBLE

                if (view is TextInputLayout) {
                    if (view.editText != null) {
                        view.editText!!.visibility = View.VISIBLE
                    } else view.visibility = View.VISIBLE
                }


                // The optional view is only ever made visible here, and it is never hidden by
                // DEFAULT_VISIBILITY above.
                optionalView?.visibility = View.VISIBLE

            }
        }

        fun hasTooltip(renderer: FormFieldRenderer): Boolean {

            val retVal: Boolean
            val tooltipHeader = renderer.getCurrentData().optString("TOOLTIP_HEADER")
            val tooltipBody = renderer.getCurrentData().optString("TOOLTIP_BODY")
            val enableToolTip = Utils.optBooleanValue(renderer.getCurrentData(), "ENABLE_TOOLTIP", false)

            // ENABLE_TOOLTIP defaults to false, and even when it is true a header or a body must
            // be non-blank for a tooltip to count.
            retVal =
                if ((tooltipHeader.isNotBlank() || tooltipBody.isNotBlank()) && enableToolTip) true else false

            return retVal

        }

        fun onFormControl(renderer: FormFieldRenderer,
                          mFormsLayoutll: LinearLayout,
                          currentControlData: JSONObject,
                          mFormViewPresenter: FormViewPresenter,
                          mCurrentData: JSONObject,
                          activity: HostActivity,
                          childIndex: Int,
                          isIntial: Boolean
        ) {

        }

        fun onFormButtons(renderer: FormFieldRenderer,
                          mFormsLayoutll: LinearLayout,
                          currentFormButtonData: ArrayList<JSONObject>,
                          mFormViewPresenter: FormViewPresenter,
                          mCurrentData: JSONObject,
                          activity: HostActivity,
                          isIntial: Boolean,
                          buttonType: String
        ) {

        }

        fun hasKey(renderer: FormFieldRenderer,jsonObject: JSONObject, key:String, reqBlankCheck:Boolean): Boolean {
            // with(defaults) brings ListFieldMapper's two-argument JSONObject extensions into
            // scope, which plain JSONObject.has does not offer.
            return with(defaults) { jsonObject.has(key, reqBlankCheck) }
        }

        fun optKeyString(renderer: FormFieldRenderer,jsonObject: JSONObject, key:String, reqBlankCheck:Boolean): String{
            // The same ListFieldMapper extension scope is used here for the two-argument
            // optString.
            return with(defaults) { jsonObject.optString(key, reqBlankCheck) }
        }

        @Throws(JSONException::class)
        fun appendToArray(renderer: FormFieldRenderer,arr: JSONArray, obj:Any?) : Unit{
            defaults.appendToArray(arr, obj)
            return
        }

        @Throws(JSONException::class)
        fun toJsonArray(renderer: FormFieldRenderer, cgObjMap: Any, activity: Activity): JSONArray {
            // Building the array is left entirely to ListFieldMapper's default buildCgObjMapArray,
            // and the renderer argument plays no part.
            return defaults.buildCgObjMapArray(cgObjMap, activity)
        }

    }
}
