/*
 * Renders a stepper form widget from JSON. renderFormControl inflates the layout, registers the
 * control with the presenter, and picks the scrolling or non-scrolling container from
 * SHOULD_SCROLL. renderStepperMaster finds the stepper definition by name in the shared master
 * array, registers its business rules and passes it to renderMilestones, which clears the
 * container and renders each milestone in order. Each step's status comes from its BR_FOR_DONE
 * rule or the in-progress position, and renderStepItem adds a connector (none before the first
 * step) and then the step's icon and label.
 */
package dalteza

import com.bumptech.glide.Glide
import android.app.Activity
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.R.id as IdResources
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONArray
import org.json.JSONObject

class StepperControl : FormFieldRenderer
{
    // Set by renderFormControl; getCurrentData throws UninitializedPropertyAccessException if
    // called before that.
    lateinit var currentControlData: JSONObject
    // PLACEMENT of the most recently rendered step, read by addConnector for the next connector's
    // margin; empty until the first step renders.
    @JvmField
    var stepperPlacement: String = ""


    // Like hasKey, buildLabel, renderFormButtons, optKeyString and appendToArray below, this
    // override only forwards to the FormFieldRenderer default.
    override fun applyVisibility(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        the_p: View?,
        isOfflineLoadFlag: Boolean,
        activity: HostActivity
    )
    {
        super.applyVisibility(
            mFormViewPresenter,
            currentControlData,
            view,
            the_p,
            isOfflineLoadFlag,
            activity
        )
    }

    override fun hasKey(control: JSONObject, key: String, bReport: Boolean): Boolean
    {
        return super.hasKey(control, key, bReport)
    }

    override fun buildLabel(label: String): Spanned {
        return super.buildLabel(label)
    }

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        isOfflineLoadFlag: Boolean,
        buttonType: String
    )
    {
        super.renderFormButtons(
            mFormsLayoutll,
            currentFormButtonData,
            mFormViewPresenter,
            mCurrentData,
            activity,
            isOfflineLoadFlag,
            buttonType
        )
    }

    // Builds an 80x80 circle icon whose drawable is chosen by preference; any shape other than
    // CIRCLE (ignoring case) returns a bare ImageView with no size or background.
    fun createShapeView(shape: String, preference: Int, activity: Activity): ImageView
    {
        val shapeView = ImageView(activity)

        if (shape.equals("CIRCLE", true)) {
            val params = LinearLayout.LayoutParams(80, 80)
            shapeView.setLayoutParams(params)

            // preference 1 to 4 pick stepper_circle, ic_circle_done, ic_circle_dot and
            // ic_circle_border; any other value, e.g. 0 or 7, falls back to stepper_circle.
            // renderStatusStep passes the milestone TEMPLATE here.
            when (preference) {
                1 -> shapeView.setBackgroundResource(
                    AppUtils2.getDrawableResourceId(
                        "stepper_circle",
                        activity
                    )
                )
                2 -> shapeView.setBackgroundResource(
                    AppUtils2.getDrawableResourceId(
                        "ic_circle_done",
                        activity
                    )
                )
                3 -> shapeView.setBackgroundResource(
                    AppUtils2.getDrawableResourceId(
                        "ic_circle_dot",
                        activity
                    )
                )
                4 -> shapeView.setBackgroundResource(
                    AppUtils2.getDrawableResourceId(
                        "ic_circle_border",
                        activity
                    )
                )
                else -> shapeView.setBackgroundResource(
                    AppUtils2.getDrawableResourceId(
                        "stepper_circle",
                        activity
                    )
                )
            }

        }


        return shapeView
    }

    override fun optKeyString(control: JSONObject, key: String, bReport: Boolean): String {
        return super.optKeyString(control, key, bReport)
    }

    override fun appendToArray(arr: JSONArray, key: Any?) {
        super.appendToArray(arr, key)
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlDatas: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        iPresetFlag: Int,
        isOfflineLoadFlag: Boolean
    )
    {
        this.currentControlData = currentControlDatas
        val mControlID = currentControlDatas.optString("CONTROL_ID")
        val inflater = activity.getLayoutInflater()
        val layout = inflater.inflate(R.layout.stepper_widget, null, false)
        // Registering the widget under CONTROL_ID requires the presenter to be a
        // FormViewPresenterImpl; any other presenter type makes the cast throw ClassCastException.
        mFormsLayoutll.addView(layout)

        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(
            mControlID,
            this
        )


        val stepperParentContainer =
            layout.findViewById(IdResources.stepperParentContainer) as LinearLayout
        val stepperContainerWithScroll =
            layout.findViewById(IdResources.stepperContainerWithScroll) as LinearLayout
        val stepperContainerWithoutScroll =
            layout.findViewById(IdResources.stepperContainerWithoutScroll) as LinearLayout

        // CONTROL_ID must be a decimal integer string, because parseInt throws
        // NumberFormatException otherwise; the parsed number becomes the outer container's view
        // id.
        stepperParentContainer.setId(Integer.parseInt(mControlID))
        stepperContainerWithScroll.setTag("withScroll")
        stepperContainerWithoutScroll.setTag("withoutScroll")

        applyVisibility(
            mFormViewPresenter,
            currentControlDatas,
            stepperParentContainer,
            null,
            isOfflineLoadFlag,
            activity
        )

        // SHOULD_SCROLL equal to Y in any case makes the stepper vertical and selects the
        // scrolling container; any other value, including a missing one, selects the non-scrolling
        // container.
        val isVertical = currentControlDatas.optString("SHOULD_SCROLL").equals("Y",true)
        val stepperName = currentControlDatas.optString("STEPPER_NAME")
        // Kept as a string and compared with each milestone's 1-based position in renderMilestone.
        val inProgressPosition = currentControlDatas.optString("INPROGRESS_POSITION")

        if (isVertical)
        {
            renderStepperMaster(
                stepperContainerWithScroll,
                isVertical,
                stepperName,
                inProgressPosition,
                activity,
                mFormViewPresenter,
                currentControlDatas,
                mCurrentData
            )

        }
        else
        {

            renderStepperMaster(
                stepperContainerWithoutScroll,
                isVertical,
                stepperName,
                inProgressPosition,
                activity,
                mFormViewPresenter,
                currentControlDatas,
                mCurrentData
            )


        }
    }

    // Glide loads imagePath asynchronously into a fixed 80x80 view, so the view is returned before
    // the image appears.
    fun createImageView(imagePath: String, activity: Activity): ImageView
    {
        val params = LinearLayout.LayoutParams(80, 80)
        val imageView = ImageView(activity)
        imageView.setLayoutParams(params)
        Glide.with(activity).load(imagePath).into(imageView)
        return imageView
    }

    // Height is fixed at 40 pixels; a size that does not parse as a float, such as an empty
    // string, falls back to 15 sp.
    fun createTextView(textValue: String, size: String, activity: Activity): TextView
    {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40)
        val textView = TextView(activity)
        textView.setLayoutParams(params)
        textView.setText(textValue)
        try {
            textView.setTextSize(size.toFloat())
        }
        catch (e: Exception) {
            textView.setTextSize(15f)
        }
        return textView
    }

    fun renderStepperMaster(
        view: LinearLayout,
        isVertical: Boolean,
        stepperName: String,
        inProgressPosition: String,
        activity: Activity,
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        mCurrentData: JSONObject
    )
    {
        // An empty shared array returns before the container is touched, whereas an unknown
        // stepper name still reaches renderMilestones and clears it.
        val stepperMasterArray = CopManager.stepperMaster
        if (stepperMasterArray.length() == 0) return
        var milestonesJson: JSONObject? = null

        // Takes the first definition whose STEPPER_NAME matches ignoring case, e.g. stepper
        // matches STEPPER.
        for(i in 0 until stepperMasterArray.length())
        {
            val stepperJson = stepperMasterArray.optJSONObject(i)
            val stepperName_1 = stepperJson.optString("STEPPER_NAME")
            if (stepperName_1.equals(stepperName,true))
            {
                milestonesJson = stepperJson
                break
            }
        }

        val bRuleIds = milestonesJson?.optJSONArray("BUS_VALIDATION_GRP_DFN")
        Utils.addBusinessRules(bRuleIds)

        // Without a match an empty JSONObject is passed, so renderMilestones finds no MILESTONE
        // array and only clears the container.
        renderMilestones(
            view,
            milestonesJson ?: JSONObject(),
            isVertical,
            inProgressPosition,
            activity,
            mFormViewPresenter,
            currentControlData,
            mCurrentData
        )
    }

    fun renderMilestones(
        stepperContainer: LinearLayout,
        milestonesJson: JSONObject,
        isVertical: Boolean,
        inprogressPosition: String,
        activity: Activity,
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        mCurrentData: JSONObject
    )
    {
        val mileStonesArray       = milestonesJson.optJSONArray("MILESTONE")
        val continuityJson        = milestonesJson.optJSONObject("CONTINUITY")

        // Clearing first makes a re-render replace the previous steps instead of adding to them.
        stepperContainer.removeAllViews()
        // A missing MILESTONE array counts as zero milestones.
        val milestoneLength = mileStonesArray?.length() ?: 0
        for (i in 0 until milestoneLength)
        {
            // Each entry must be a JSON object, or the cast throws ClassCastException.
            val mileStonesJson = mileStonesArray.get(i) as JSONObject

            renderMilestone(
                stepperContainer,
                isVertical,
                mileStonesJson,
                continuityJson,
                inprogressPosition,
                activity,
                mFormViewPresenter,
                i,
                currentControlData,
                mCurrentData
            )

        }
    }

    fun renderMilestone(
        stepperContainer: LinearLayout,
        isVertical: Boolean,
        mileStonesJson: JSONObject,
        continuityJson: JSONObject,
        inprogressPosition: String,
        activity: Activity,
        mFormViewPresenter: FormViewPresenter,
        index: Int,
        currentControlData: JSONObject,
        mCurrentData: JSONObject
    )
    {
        // A missing or non-numeric BR_FOR_DONE leaves the rule id at 0, which is still evaluated.
        var brForDone = 0
        try
        {
            val brForDoneStr = mileStonesJson.optString("BR_FOR_DONE")
            brForDone = Integer.parseInt(brForDoneStr)
        }
        catch (e: Exception)
        {

        }

        // Evaluated against the presenter's current selected values on every render.
        val br_status = ActionFilter.evaluateBusinessRule(activity,mFormViewPresenter.getSelectedValues(),brForDone)

        // A passing rule marks the step done even when its position equals inprogressPosition;
        // only failing steps are checked against that position.
        if (br_status)
        {
            renderStepItem(
                AppConstants.DONE, isVertical, stepperContainer, mileStonesJson, continuityJson,
                index, activity, mFormViewPresenter, currentControlData, mCurrentData
            )
        }
        else
        {
            // Positions are 1-based strings: index 2 gives "3", which matches an
            // INPROGRESS_POSITION of "3" but not "03"; every other failing step is pending.
            val forPosition = (index + 1).toString()
            if (forPosition == inprogressPosition)
            {

                renderStepItem(
                    AppConstants.INPROGRESS, isVertical, stepperContainer, mileStonesJson,
                    continuityJson, index, activity, mFormViewPresenter, currentControlData,
                    mCurrentData
                )

            }
            else
            {
                renderStepItem(
                    AppConstants.PENDING, isVertical, stepperContainer, mileStonesJson, continuityJson,
                    index, activity, mFormViewPresenter, currentControlData, mCurrentData
                )
            }
        }
    }

    fun renderStepItem(
        statusJsonKey: String,
        isVertical: Boolean,
        stepperContainer: LinearLayout,
        mileStonesJson: JSONObject,
        continuityJson: JSONObject,
        index: Int,
        activity: Activity,
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        mCurrentData: JSONObject
    )
    {
        // Adding the connector first places it between the previous step and this one.
        addConnector(statusJsonKey, isVertical, stepperContainer, continuityJson, index, activity)

        renderStatusStep(
            statusJsonKey, stepperContainer, mileStonesJson, activity, mFormViewPresenter,
            currentControlData, mCurrentData
        )
    }

    fun addConnector(statusJsonKey: String, isVertical: Boolean, stepperContainer: LinearLayout,
                     continuityJson: JSONObject, index: Int, activity: Activity)
    {
        // The first step gets no leading connector, so n milestones produce n - 1 connectors.
        if (index == 0)
            return

        var view: View? = null
        // TEMPLATE defaults to 1 when missing or empty; a non-numeric value makes toInt throw
        // NumberFormatException.
        val templateId = continuityJson.optString("TEMPLATE").ifEmpty { "1" }.toInt()
        // The connector takes its look from the CONTINUITY sub-object for this step's status, so
        // CONTINUITY must contain an object for every status used.
        val statusJsonObject = continuityJson.optJSONObject(statusJsonKey)
        val shape = statusJsonObject.optString("SHAPE")
        val image = statusJsonObject.optString("IMAGE")
        val text = statusJsonObject.optString("TEXT_VALUE")
        val textSize = statusJsonObject.optString("TEXT_SIZE")
        val placement = statusJsonObject.optString("PLACEMENT")
        val shapeFillColor = statusJsonObject.optString("SHAPE_FILL_COLOR")

        // Vertical steppers give connectors a fixed 120-pixel width; horizontal ones use zero
        // width with weight 1, so connectors share the row's leftover width equally.
        val params = if (isVertical)
        {
            LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        else
        {
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        }

        // stepperPlacement still holds the previous step's PLACEMENT, since renderStatusStep
        // updates it after this call; e.g. if step 1 is TOP, the connector before step 2 gets a
        // 20-pixel top margin. Other values add no margin.
        if (stepperPlacement.equals("TOP", true))
            params.setMargins(0, 20, 0, 0)
        else if (stepperPlacement.equals("BOTTOM", true))
            params.setMargins(0, 0, 0, 20)


        val layout = LinearLayout(activity)
        layout.setLayoutParams(params)
        layout.setGravity(Gravity.CENTER)
        layout.setOrientation(LinearLayout.VERTICAL)

        // SHAPE wins over IMAGE, which wins over TEXT_VALUE; one of the three must be non-empty,
        // because view!! below throws NullPointerException otherwise.
        if (shape.isNotEmpty())
        {
            view = createShape(shape,templateId, activity)
        }
        else if (image.isNotEmpty())
        {
            view = createImageLine(image, activity)
        }
        else if (text.isNotEmpty())
        {
            view = createLabel(text, textSize, activity)
        }

        // The SHAPE_FILL_COLOR fill goes on the connector view itself, not on its wrapping layout.
        Utils.applyBackgroundColor(view!!, shapeFillColor, activity, true)
        layout.addView(view)

        stepperContainer.addView(layout)

    }


    fun renderStatusStep(status: String, view: LinearLayout, mileStonesJson: JSONObject, activity: Activity,
                         mFormViewPresenter: FormViewPresenter, currentControlData: JSONObject, mCurrentData: JSONObject)
    {
        // This TEMPLATE comes from the milestone, separately from the CONTINUITY template used for
        // connectors, and selects the circle drawable in createShapeView.
        val templateId = mileStonesJson.optString("TEMPLATE").ifEmpty { "1" }.toInt()
        // The milestone must hold an object under the status key, since its fields are read from
        // it directly.
        val properties = mileStonesJson.optJSONObject(status)
        val shape = properties.optString("SHAPE")
        val image = properties.optString("IMAGE")
        val text = properties.optString("TEXT_VALUE")
        val textSize = properties.optString("TEXT_SIZE")
        val placement = properties.optString("PLACEMENT")
        val shapeFillColor = properties.optString("SHAPE_FILL_COLOR")
        // Recorded for the next step's connector margin; this step's own connector has already
        // been added.
        stepperPlacement = placement

        // Without a SHAPE the icon always comes from IMAGE; TEXT_VALUE only adds a label and never
        // replaces the icon.
        val iconView: ImageView = if (shape.isNotEmpty())
        {
            createShapeView(shape, templateId, activity)
        }
        else
        {
            createImageView(image, activity)
        }

        Utils.applyBackgroundColor(iconView, shapeFillColor, activity, true)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val layout = LinearLayout(activity)
        layout.setLayoutParams(params)
        layout.setGravity(Gravity.CENTER)
        layout.setOrientation(LinearLayout.VERTICAL)

        // TOP puts the label above the icon; any other placement, including an empty one, puts it
        // below.
        if (placement.equals("TOP", true))
        {
            if (text.isNotEmpty()) {
                layout.addView(createTextView(text, textSize, activity))
            }
            layout.addView(iconView)
        }
        else
        {
            layout.addView(iconView)
            if (text.isNotEmpty()) {
                layout.addView(createTextView(text, textSize, activity))
            }
        }


        // Only the icon is clickable, and the click passes this status's properties object to the
        // presenter.
        iconView.setOnClickListener(StepperClickListener(mFormViewPresenter, properties))
        view.addView(layout)

    }

    fun createShape(shape: String, templateId: Int, activity: Activity): ImageView
    {

        val shapeView = ImageView(activity)
        // ARROW gets a 50x50 view and LINE a full-width view 50 high; any other shape keeps
        // default params and gets no background.
        val params = if (shape == AppConstants.ARROW)
        {

            LinearLayout.LayoutParams(50, 50)
        }
        else if (shape == AppConstants.LINE)
        {

            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50)
        }

        else
        {
            null
        }
        params?.let { shapeView.setLayoutParams(it) }

        if (shape == AppConstants.ARROW)
        {
            // Template 2 picks the double arrow; 1 and any other value pick the single arrow.
            when (templateId)
            {
                1 -> shapeView.setBackgroundResource(AppUtils2.getDrawableResourceId("ic_arrow_single",  activity))
                2 -> shapeView.setBackgroundResource(AppUtils2.getDrawableResourceId("ic_arrow_double",  activity))
                else -> shapeView.setBackgroundResource(AppUtils2.getDrawableResourceId("ic_arrow_single",  activity))
            }
        }
        else if (shape == AppConstants.LINE)
        {
            // Same template rule as arrows: 2 gives the double line, any other value the single
            // line.
            when (templateId)
            {
                1 -> shapeView.setBackgroundResource(AppUtils2.getDrawableResourceId("ic_line",  activity))
                2 -> shapeView.setBackgroundResource(AppUtils2.getDrawableResourceId("ic_line_double",  activity))
                else -> shapeView.setBackgroundResource(AppUtils2.getDrawableResourceId("ic_line",  activity))
            }

            shapeView.setScaleType(ImageView.ScaleType.FIT_XY)
        }

        params?.let { shapeView.setLayoutParams(it) }

        return shapeView
    }

    // Used for IMAGE connectors: Glide loads the image path asynchronously into a full-width view
    // 50 pixels high.
    fun createImageLine(image: String, activity: Activity): ImageView
    {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50)
        val lineImage = ImageView(activity)
        lineImage.setLayoutParams(params)
        Glide.with(activity).load(image).into(lineImage)
        return lineImage
    }

    // Used for TEXT_VALUE connectors; unlike createTextView it spans the full width with wrapped
    // height, with the same 15 sp fallback for an unparsable size.
    fun createLabel(text: String, textSize: String, activity: Activity): TextView
    {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val textView = TextView(activity)
        textView.setLayoutParams(params)
        textView.setText(text)

        try
        {
            textView.setTextSize(textSize.toFloat())
        }
        catch (e: Exception)
        {
            textView.setTextSize(15f)
        }

        return textView
    }
}
