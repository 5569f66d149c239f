/*
 * Lays out a list of button definitions in rows of at most two, handing each row to a new
 * FormButtonRenderer. renderFormControl and the helper overrides pass straight to FormFieldUtils
 * with this instance, so renderFormButtons carries the only logic of its own. It resets
 * currentControlData to an empty object. It then walks the list by index, calling addButtonPair
 * for each pair and addSingleButton for a trailing odd button.
 */
package dalteza

import android.text.Spanned
import android.widget.LinearLayout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ButtonRowControl : FormFieldRenderer {
    /**
     * Replaced with a new empty JSONObject every time renderFormButtons runs, and returned as is
     * by getCurrentData.
     */
    lateinit var currentControlData: JSONObject

    override fun renderFormControl(
        formsLayout: LinearLayout,
        currentControlData: JSONObject,
        presenter: FormViewPresenter,
        innerArrayData: JSONObject,
        hostActivity: HostActivity,
        arrayRepetition: Int,
        attach: Boolean
    ) = FormFieldUtils.onFormControl(this, formsLayout, currentControlData, presenter, innerArrayData, hostActivity, arrayRepetition, attach)

    override fun hasKey(obj: JSONObject, key: String, fallback: Boolean) =
        FormFieldUtils.hasKey(this , obj, key, fallback)

    override fun buildLabel(caption: String): Spanned = FormFieldUtils.toHtmlSpanned(this, caption)

    override fun getCurrentData(): JSONObject = currentControlData

    override fun optKeyString(obj: JSONObject, key: String, fallback: Boolean): String = FormFieldUtils.optKeyString(this, obj, key,fallback)

    @Throws(JSONException::class)
    override fun appendToArray(arr: JSONArray, item: Any?) = FormFieldUtils.appendToArray(this, arr, item)

    override fun renderFormButtons(
        formsLayout: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        presenter: FormViewPresenter,
        innerArrayData: JSONObject,
        hostActivity: HostActivity,
        attach: Boolean,
        position: String
    ) {
        // Happens on every call, so getCurrentData returns an empty object after buttons are laid
        // out unless something assigns the field again.
        currentControlData = JSONObject()
        // An even count pairs every button, and an odd count pairs all but the last, which gets
        // its own row. For example, 4 buttons give rows [0,1],[2,3] and 5 give [0,1],[2,3],[4]. An
        // empty list takes the even branch and draws nothing.
        when (if (currentFormButtonData.size % 2 == 0) "first" else "second") {
            "first" -> {
                for (i in 0 until currentFormButtonData.size step 2) {
                    addButtonPair(formsLayout, currentFormButtonData, presenter, innerArrayData, hostActivity, attach, i)
                }
            }
            "second" -> {
                var i = 0
                while (i < currentFormButtonData.size) {
                    // i only ever holds even values, so this picks a pair start unless i is the
                    // final index. Because the size is odd, i lands exactly on the last index and
                    // the loop ends after the single button.
                    if (i % 2 == 0 && i != currentFormButtonData.size - 1) {
                        addButtonPair(formsLayout, currentFormButtonData, presenter, innerArrayData, hostActivity, attach, i)
                        i += 2
                        continue
                    } else if (i == currentFormButtonData.size - 1) {
                        addSingleButton(formsLayout, currentFormButtonData, presenter, innerArrayData, hostActivity, attach, i)
                        i++
                    }
                }
            }
        }
    }

    /**
     * Wraps one button in a one-element list so FormButtonRenderer draws it on a row by itself,
     * always with position BTM.
     */
    fun addSingleButton(
        formsLayout: LinearLayout,
        buttonData: ArrayList<JSONObject>,
        presenter: FormViewPresenter,
        innerArrayData: JSONObject,
        hostActivity: HostActivity,
        attach: Boolean,
        i: Int
    ) {
        val button = buttonData[i]
        val singleButtonList = ArrayList<JSONObject>()
        singleButtonList.add(button)
        val formButtonRenderer = FormButtonRenderer()
        formButtonRenderer.renderFormButtons(formsLayout, singleButtonList, presenter, innerArrayData, hostActivity, attach, "BTM")
    }

    /**
     * buttonData[i + 1] must exist; renderFormButtons only calls this with i below size - 1, so
     * the second read stays in range.
     */
    fun addButtonPair(
        formsLayout: LinearLayout,
        buttonData: ArrayList<JSONObject>,
        presenter: FormViewPresenter,
        innerArrayData: JSONObject,
        hostActivity: HostActivity,
        attach: Boolean,
        i: Int
    ) {
        val button1 = buttonData[i]
        val button2 = buttonData[i + 1]
        val buttonPairList = ArrayList<JSONObject>()
        buttonPairList.add(button1)
        buttonPairList.add(button2)
        val formButtonRenderer = FormButtonRenderer()
        formButtonRenderer.renderFormButtons(formsLayout, buttonPairList, presenter, innerArrayData, hostActivity, attach, "BTM")
    }
}
