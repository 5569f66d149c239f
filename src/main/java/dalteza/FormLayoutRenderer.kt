/*
 * Builds a form screen from its JSON definition. showForm clears the shared WidgetHolder lists and
 * fills the toolbar headers. It then hands the CONTROLS_MST rows to drawControlList, which draws
 * each row and passes the control ids and data map to the presenter. drawControlList then draws
 * the bottom buttons, runs drawControls and sets the action bar buttons. drawWidgets is stored by
 * showForm and read by every later step, so showForm must run first.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Draws a form's header, controls, bottom controls and action bar buttons.
 */
class FormLayoutRenderer {

    /**
     * Set by showForm; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var drawWidgets: WidgetHolder

    /** Entry point: resets the widget lists and draws the form into the layout. */
    fun showForm(
        formData: JSONObject,
        header2View: TextView?,
        activity: HostActivity,
        formLayout: LinearLayout,
        presenter: FormViewPresenter,
        bottomLayout: LinearLayout?,
        drawWidgets: WidgetHolder,
        isEditable: Boolean
    ) {
        // Clears every list first so entries from an earlier draw of this holder are not carried
        // into this one.
        this.drawWidgets = drawWidgets
        drawWidgets.dataMap.clear()
        drawWidgets.controlData.clear()
        drawWidgets.actionBarButtons.clear()
        drawWidgets.controlGroups.clear()
        drawWidgets.bottomControls.clear()
        drawWidgets.controlIds.clear()

        val formJson = formData
        val controlsMstJson = getControlsArray(formJson)

        // Header
        setHeaderText(formJson, header2View, activity)

        // optString gives an empty string when FORM_ID is absent; toInt parses it only for grouped
        // rows and throws NumberFormatException if it is not numeric.
        val formId = formJson.optString("FORM_ID")
        drawControlList(controlsMstJson, formId, formLayout, formJson, presenter, activity, bottomLayout, isEditable)
    }

    /** Refreshes the presenter, shows each control group entry, then runs the form's on-create actions. */
    fun drawControls(formData: JSONObject, presenter: FormViewPresenter) {
        if (drawWidgets.controlData.size > 0) {
            presenter.refresh()
        }

        for (i in 0 until drawWidgets.controlData.size) {
            // Each entry must be a JSONObject or the cast throws; ControlClickHandler ignores the
            // result, and the flag here is true, unlike the false used for on-create actions.
            val cObj = drawWidgets.controlData[i] as JSONObject
            presenter.showOptionsWithFlag(0, cObj, ControlClickHandler, null, "CB", "", true)
        }

        createOnCreateActions(formData, presenter)
    }

    /** Sets the icon of an action bar button. */
    fun setActionIcon(imageIcon: String, imageView: ImageView, activity: HostActivity) {
        imageView.setMinimumWidth(50)
        imageView.setMinimumHeight(30)

        // Names are matched ignoring case, so "drop" or "Home" pick bundled drawables; any other
        // value, including a URL, goes to loadImage.
        when {
            imageIcon.equals("DROP", ignoreCase = true) -> imageView.setImageResource(R.drawable.delete_icon)
            imageIcon.equals("HOME", ignoreCase = true) -> imageView.setImageResource(R.drawable.ic_home)
            else -> loadImage(imageIcon, imageView, activity)
        }
    }

    /** Fills the toolbar title and the second header line; hides the second line when it is blank. */
    fun setHeaderText(formData: JSONObject, headerView: TextView?, activity: Activity) {
        val formHeader = activity.findViewById<TextView>(IdResources.toolbar_title)

        // header1
        val headerText = formData.optString("FORM_HEADER")
        // Database expressions in the header are resolved first, then the localized variant is
        // chosen from FORM_HEADER_LANGUAGES, which may be absent.
        val formHeaderList1 = Utils.resolveDbExpressions(headerText, activity)
        formHeader.text = Utils.getLocalizedValue(formHeaderList1, formData.opt("FORM_HEADER_LANGUAGES"))
        // Selected state lets a marquee-ellipsized TextView scroll a long title.
        formHeader.isSelected = true

        // header2
        if (!AppUtils2.isBlankValue(formData.optString("HEADER2"))) {
            val h2 = formData.optString("HEADER2")
            val formHeader2 = Utils.resolveDbExpressions(h2, activity)
            val v = headerView
            v?.text = Utils.getLocalizedValue(formHeader2, formData.opt("HEADER2_LANGUAGES"))
        } else {
            headerView?.visibility = View.GONE
        }
    }

    /** Draws every control row, then the bottom controls and the action bar buttons. */
    fun drawControlList(
        controlsMstJson: JSONArray,
        formId: String,
        formLayout: LinearLayout,
        formData: JSONObject,
        presenter: FormViewPresenter,
        activity: HostActivity,
        bottomLayout: LinearLayout?,
        isEditable: Boolean
    ) {
        for (i in 0 until controlsMstJson.length()) {
            val controlRow = controlsMstJson.getJSONObject(i)
            // optInt returns 0 for a missing or non-numeric CONTROL_GROUP_ID, so those rows are
            // drawn as single controls; grouped rows also get the numeric form id.
            if (controlRow.optInt("CONTROL_GROUP_ID") != 0) {
                val groupId = controlRow.optInt("CONTROL_GROUP_ID")
                drawWidgets.addControlGroup(
                    groupId, formLayout, i, activity, controlRow, presenter,
                    formId.toInt(), formData, isEditable
                )
                // Both branches append CONTROL_ID, so controlIds keeps the same order as the
                // control rows.
                drawWidgets.controlIds.add(controlRow.optString("CONTROL_ID"))
            } else {
                drawWidgets.addControl(formLayout, controlRow, i, activity, isEditable, formData, presenter)
                drawWidgets.controlIds.add(controlRow.optString("CONTROL_ID"))
            }
        }

        // Called only after every row is drawn, so the presenter receives the complete id list and
        // data map.
        presenter.setValues(drawWidgets.controlIds)
        presenter.storeData(drawWidgets.dataMap, formData)

        // bottom controls
        if (bottomLayout != null) {
            val bottomRenderer = ButtonRowControl()
            bottomRenderer.renderFormButtons(bottomLayout, drawWidgets.bottomControls, presenter,
                formData, activity, isEditable, "BTM")
        }

        drawControls(formData, presenter)

        updateActionBarButtons(presenter, activity)
    }

    /**
     * Shows or hides the action bar buttons from their DEFAULT_VISIBILITY and sets the first button's icon.
     */
    fun updateActionBarButtons(presenter: FormViewPresenter, activity: HostActivity) {
        val strb = StringBuilder()

        // Button 0 drives ivActionBarButtonTwo: "Y" shows it, and "N" shows it only when
        // presenter.isGroupValid passes for its VISIBILITY_VALID_GRP_ID; any other value leaves it
        // unchanged.
        if (drawWidgets.actionBarButtons.size > 1) {
            if ((drawWidgets.actionBarButtons[0] as JSONObject).optString("DEFAULT_VISIBILITY") == "Y") {
                activity.findViewById<ImageView>(IdResources.ivActionBarButtonTwo).visibility = View.VISIBLE
            } else if ((drawWidgets.actionBarButtons[0] as JSONObject).optString("DEFAULT_VISIBILITY") == "N") {
                if (presenter.isGroupValid((drawWidgets.actionBarButtons[0] as JSONObject).optInt("VISIBILITY_VALID_GRP_ID"), false)) {
                    activity.findViewById<ImageView>(IdResources.ivActionBarButtonTwo).visibility = View.VISIBLE
                }
            }

            // The remaining buttons share ivActionBarButton, shown if their joined
            // DEFAULT_VISIBILITY values contain Y; for example, buttons 1 and 2 with "N" and "Y"
            // give "NY", which shows it.
            for (i in 1 until drawWidgets.actionBarButtons.size) {
                strb.append((drawWidgets.actionBarButtons[i] as JSONObject).optString("DEFAULT_VISIBILITY"))
            }
            if (strb.toString().contains("Y")) {
                activity.findViewById<ImageView>(IdResources.ivActionBarButton).visibility = View.VISIBLE
            }
        }

        // With exactly one button, only ivActionBarButtonTwo is considered; ivActionBarButton is
        // left as it was.
        if (drawWidgets.actionBarButtons.size == 1) {
            if ((drawWidgets.actionBarButtons[0] as JSONObject).optString("DEFAULT_VISIBILITY") == "Y") {
                activity.findViewById<ImageView>(IdResources.ivActionBarButtonTwo).visibility = View.VISIBLE
            } else if ((drawWidgets.actionBarButtons[0] as JSONObject).optString("DEFAULT_VISIBILITY") == "N") {
                if (presenter.isGroupValid((drawWidgets.actionBarButtons[0] as JSONObject).optInt("VISIBILITY_VALID_GRP_ID"), false)) {
                    activity.findViewById<ImageView>(IdResources.ivActionBarButtonTwo).visibility = View.VISIBLE
                }
            }
        }

        // The views are hidden only when there are no buttons; the other branches only ever make
        // them visible.
        if (drawWidgets.actionBarButtons.size == 0) {
            activity.findViewById<ImageView>(IdResources.ivActionBarButton).visibility = View.GONE
            activity.findViewById<ImageView>(IdResources.ivActionBarButtonTwo).visibility = View.GONE
        }

        // The icon of button 0 is set under the same Y/N rule, so isGroupValid is evaluated a
        // second time for an "N" button.
        if (drawWidgets.actionBarButtons.size >= 1) {
            val imageIcon = (drawWidgets.actionBarButtons[0] as JSONObject).optString("IMAGE_ICON")
            if ((drawWidgets.actionBarButtons[0] as JSONObject).optString("DEFAULT_VISIBILITY") == "Y") {
                setActionIcon(imageIcon, activity.findViewById(IdResources.ivActionBarButtonTwo), activity)
            } else if ((drawWidgets.actionBarButtons[0] as JSONObject).optString("DEFAULT_VISIBILITY") == "N") {
                if (presenter.isGroupValid((drawWidgets.actionBarButtons[0] as JSONObject).optInt("VISIBILITY_VALID_GRP_ID"), false)) {
                    setActionIcon(imageIcon, activity.findViewById(IdResources.ivActionBarButtonTwo), activity)
                }
            }
        }
    }

    /** Runs the form's CREATE_ACTION_ID task rows, if any. */
    fun createOnCreateActions(formData: JSONObject, presenter: FormViewPresenter) {
        val taskIds = ArrayList<JSONObject>()
        // optInt gives 0 for a missing id, so no actions run in that case; at most one task row is
        // collected.
        if (formData.optInt("CREATE_ACTION_ID") != 0) {
            val actGrpTskDfn = formData.opt("ACTION_GRP_TASK_DFN")
            if (actGrpTskDfn is JSONArray) {
                taskIds.add(presenter.getJsonAt(actGrpTskDfn, formData.optInt("CREATE_ACTION_ID")))
            } else if (actGrpTskDfn is JSONObject) {
                val taskRow = actGrpTskDfn.optJSONObject("ACTION_GRP_TASK_DFN_ROW")
                val taskArray = JSONArray()
                taskArray.put(taskRow)
                taskIds.add(presenter.getJsonAt(taskArray, formData.optInt("CREATE_ACTION_ID")))
            }
        }
        for (row in taskIds) {
            presenter.showOptionsWithFlag(0, row, CreateActionHandler, null, "CB", "", false)
        }
    }

    /** Returns CONTROLS_MST as an array, wrapping a single row when needed. */
    fun getControlsArray(formData: JSONObject): JSONArray {
        val controlsMstJson = JSONArray()
        val tempControlsMstObj = formData.opt("CONTROLS_MST")
        // A single control arrives as an object holding CONTROLS_MST_ROW and is wrapped in a new
        // array.
        if (tempControlsMstObj is JSONObject) {
            controlsMstJson.put(tempControlsMstObj.optJSONObject("CONTROLS_MST_ROW"))
        } else if (tempControlsMstObj is JSONArray) {
            // An existing array is returned as the same instance held by formData.
            return tempControlsMstObj
        }
        // Empty when CONTROLS_MST is missing or of another type, so no controls are drawn.
        return controlsMstJson
    }

    /** Loads an icon from a URL or a drawable name; blank names get the home icon. */
    fun loadImage(imageName: String, imageView: ImageView, activity: HostActivity) {
        if (!AppUtils2.isBlankValue(imageName)) {
            // Names containing "http" are loaded by Picasso, resized to 45x45 pixels with a
            // placeholder until loaded; other names are looked up as drawable resources.
            if (imageName.contains("http")) {
                val request = Picasso.get().load(imageName)
                request.resize(45, 45)
                request.placeholder(R.drawable.ic_image_not_found)
                request.into(imageView)
            } else {
                imageView.setImageResource(AppUtils2.getDrawableResourceId(imageName, activity))
            }
        } else {
            imageView.setImageResource(R.drawable.ic_home)
        }
    }
}
