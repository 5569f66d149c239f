/*
 * Renders a star-rating form control from its JSON description. renderFormControl inflates the
 * layout, registers the control in the presenter's widgetMap under CONTROL_ID, and sets the
 * caption, ids, colours, star count, gravity and starting rating. It then fires ONITEMSELECTED,
 * applies visibility and wires the tooltip. Most other overrides pass straight through to the
 * inherited implementation.
 */
package dalteza

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StarRatingControl : FormFieldRenderer {
    /**
     * lateinit: getCurrentData throws UninitializedPropertyAccessException until renderFormControl
     * has stored the data.
     */
    private lateinit var currentControlData: JSONObject

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        tabIndex: Int,
        isEditable: Boolean
    ) {
        // Stored first so getCurrentData works during the steps below.
        setCurrentControlData(currentControlData)

        val controlId = currentControlData.optString("CONTROL_ID")
        val inflater = activity.layoutInflater
        val starView = inflater.inflate(R.layout.star_control_new, mFormsLayoutll, false)

        // The view is inflated without attaching and then added explicitly; the cast throws
        // ClassCastException if the presenter is not a FormViewPresenterImpl.
        mFormsLayoutll.addView(starView)
        (mFormViewPresenter as FormViewPresenterImpl)
            .widgetMap
            .put(controlId, this)

        val mainLayout = starView.findViewById<LinearLayout>(IdResources.main_layout)
        val tvCaption = starView.findViewById<TextView>(IdResources.textview_caption)
        val tilRating = starView.findViewById<TextInputLayout>(IdResources.til_Rating)
        val ratingBar = starView.findViewById<RatingBar>(IdResources.ratingBar)
        val toolTipInfo = starView.findViewById<LinearLayout>(IdResources.star_rating_tool_tip_info)

        val caption = currentControlData.optString("CAPTION")

        // A blank caption hides the caption view instead of showing empty text.
        if (!AppUtils2.isBlankValue(caption)) {
            tvCaption.text = buildCaption(currentControlData, activity)
        } else {
            tvCaption.visibility = View.GONE
        }

        // CONTROL_ID must be numeric: "105" gives id 105, and a non-numeric value throws
        // NumberFormatException. The tags keep the original string.
        mainLayout.id = controlId.toInt()
        mainLayout.tag = controlId
        ratingBar.tag = controlId
        tilRating.tag = controlId

        // optString returns an empty string for missing keys, so every value below is a string.
        val numOfStar = currentControlData.optString("STAR_NUM")
        val starGravity = currentControlData.optString("STAR_GRAVITY")
        val starBackgroundColor = currentControlData.optString("STAR_BACKGROUND_COLOUR")
        val starFillColor = currentControlData.optString("STAR_FILLED_COLOUR")

        // Layers 1 and 2 get the fill colour, layer 0 the background colour
        val stars = ratingBar.progressDrawable as LayerDrawable
        // Color.parseColor throws IllegalArgumentException on an empty or malformed value, so both
        // colour keys must hold valid colours such as "#FFC107".
        stars.getDrawable(2).setColorFilter(Color.parseColor(starFillColor), PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1).setColorFilter(Color.parseColor(starFillColor), PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(0).setColorFilter(Color.parseColor(starBackgroundColor), PorterDuff.Mode.SRC_ATOP)

        // A non-empty STAR_NUM must parse as an Int, or toInt throws.
        if (!AppUtils2.isNullOrEmptyValue(numOfStar)) {
            ratingBar.numStars = numOfStar.toInt()
        }

        if (!AppUtils2.isNullOrEmptyValue(starGravity)) {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // "1" means left, "2" right and "3" centre; any other non-empty value keeps the
            // default gravity but still replaces the layout params with wrap-content ones.
            when (starGravity) {
                "1" -> params.gravity = Gravity.LEFT
                "2" -> params.gravity = Gravity.RIGHT
                "3" -> params.gravity = Gravity.CENTER
            }
            ratingBar.layoutParams = params
        }

        val associatedAttrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        // The starting rating is the presenter's label for ASSOCIATED_ATTRIBUTE_ID.
        val associatedValue = mFormViewPresenter.getLabel(associatedAttrId)
        setRatingValue(associatedValue, ratingBar)

        // Fires ONITEMSELECTED during rendering, because execute defaults to true.
        notifyItemSelected(activity, currentControlData, mFormViewPresenter, mCurrentData, tilRating, ratingBar)
        applyVisibility(mFormViewPresenter, currentControlData, mainLayout, null, isEditable, activity)

        // The tooltip icon is shown only when hasTooltip is true, but its click listener is set in
        // every case.
        if (hasTooltip()) {
            toolTipInfo.visibility = View.VISIBLE
        }

        toolTipInfo.setOnClickListener(ToolTipClickListener(mFormViewPresenter, starView, currentControlData))
    }

    /**
     * When execute is true, builds a ControlEventDispatcher and dispatches ONITEMSELECTED; the
     * first lambda calls the given callback with null, and the other two ignore their input.
     */
    fun notifyItemSelected(
        activity: Activity,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        textInputLayout: TextInputLayout,
        ratingBar: RatingBar,
        value: String? = null,
        execute: Boolean = true
    ) {
        if (execute) {
            ControlEventDispatcher(
                activity, ratingBar,
                currentControlData, mFormViewPresenter, mCurrentData,
                { cb -> cb?.invoke(null) },
                { s -> },
                { s -> },
                textInputLayout
            ).dispatchEvent("ONITEMSELECTED")
        }
    }

    /**
     * The argument is the rating text: "3.5" sets 3.5 stars, a blank value leaves the rating
     * unchanged, and non-numeric text throws NumberFormatException.
     */
    fun setRatingValue(mAssociateAttributeID: String, ratingBar: RatingBar) {
        if (!AppUtils2.isBlankValue(mAssociateAttributeID)) {
            ratingBar.rating = mAssociateAttributeID.toFloat()
        }
    }

    override fun applyVisibility(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        mainView: View,
        attachTo: View?,
        isEditable: Boolean,
        activity: HostActivity
    ) {
        super.applyVisibility(mFormViewPresenter, currentControlData, mainView, attachTo, isEditable, activity)
    }

    override fun hasTooltip(): Boolean {
        return super.hasTooltip()
    }

    fun setCurrentControlData(currentControlData: JSONObject) {
        this.currentControlData = currentControlData
    }

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    /**
     * This and the overrides below only forward their arguments to the inherited implementation.
     */
    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout, currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, isEditable: Boolean,
        buttonType: String
    ) {
        super.renderFormButtons(mFormsLayoutll, currentFormButtonData, mFormViewPresenter, mCurrentData, activity, isEditable, buttonType)
    }

    override fun buildLabel(label: String): Spanned {
        return super.buildLabel(label)
    }

    override fun buildCaption(jsonObject: JSONObject, activity: HostActivity): Spanned {
        return super.buildCaption(jsonObject, activity)
    }

    override fun hasKey(jsonObject: JSONObject, key: String, strict: Boolean): Boolean {
        return super.hasKey(jsonObject, key, strict)
    }

    override fun optKeyString(jsonObject: JSONObject, key: String, strict: Boolean): String {
        return super.optKeyString(jsonObject, key, strict)
    }

    @Throws(JSONException::class)
    override fun appendToArray(arr: JSONArray, value: Any?) {
        super.appendToArray(arr, value)
    }

    /**
     * Holds the whole star view and the control data from render time, and hands both to
     * attachToView on each click.
     */
    class ToolTipClickListener(
        private val formViewPresenter: FormViewPresenter,
        private val viewParent: View,
        private val controlData: JSONObject
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            formViewPresenter.attachToView(viewParent, controlData)
        }
    }

}
