/*
 * Binds one row of a list form: a label, one text box, and ten toggles (five check boxes and five
 * radio buttons). Each widget is driven by a reference object keyed V_REF_KEY_1 to V_REF_KEY_12.
 * bindItem must run first, because it sets the context, listener, CardActionHandler and array path
 * that bindCheckBox and bindEditText read later. A toggle change writes STATUS into the row's
 * JSON, refreshes the card, stores path values through DbMiddleware and rebinds the text box. The
 * text box reloads its value from DbMiddleware, and when triggers are enabled it writes typed text
 * back under the same path.
 */
package dalteza

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dataon.decimal.R
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware

import org.json.JSONArray
import org.json.JSONObject

/**
 * keyPrefix and keySuffix are only handed on to each CardActionHandler that bindItem creates.
 */
class TemplateNineViewHolder(itemView: View, val keyPrefix: String?, val keySuffix: String?) : RecyclerView.ViewHolder(itemView), JsonAccessor {

    /**
     * Recreated on every bindItem call with the current context and listener. refresh is called on
     * it after every toggle change and every text-box bind.
     */
    lateinit var listViewBaseCode: CardActionHandler
    /**
     * Supplies the selected values for each business-rule check. When it is null, null is passed
     * instead.
     */
    var listener: FormViewPresenter? = null
    lateinit var context: Context
    /**
     * The views are looked up once per holder. bindItem force-unwraps them, so a missing view
     * throws and ends that bind in its catch block.
     */
    var txtName: TextView? = itemView.findViewById(R.id.txt_name)
    var checkBox1: CheckBox? = itemView.findViewById(R.id.checkBox1)
    var checkBox2: CheckBox? = itemView.findViewById(R.id.checkBox2)
    var checkBox3: CheckBox? = itemView.findViewById(R.id.checkBox3)
    var checkBox4: CheckBox? = itemView.findViewById(R.id.checkBox4)
    var checkBox5: CheckBox? = itemView.findViewById(R.id.checkBox5)
    var radioButton1: RadioButton? = itemView.findViewById(R.id.rb_1)
    var radioButton2: RadioButton? = itemView.findViewById(R.id.rb_2)
    var radioButton3: RadioButton? = itemView.findViewById(R.id.rb_3)
    var radioButton4: RadioButton? = itemView.findViewById(R.id.rb_4)
    var radioButton5: RadioButton? = itemView.findViewById(R.id.rb_5)
    var editText: EditText? = itemView.findViewById(R.id.ed)
    lateinit var lvObjectArrayPath: String
    /**
     * Holds the last watcher added by bindEditText. A later bind with triggers enabled removes it
     * before adding a new one, so a recycled holder keeps one watcher.
     */
    private var textWatcher: TextWatcher? = null

    init {
        val radioGroup: RadioGroup? = itemView.findViewById(R.id.radiogroup)
        val radioGroup1: RadioGroup? = itemView.findViewById(R.id.radiogroup)
    }

    companion object {
        const val TAG = "TemplateNineBaseCode"
    }

    /**
     * holder's adapterPosition selects the row object from dbAppData. Any exception is logged at
     * debug level and leaves the rest of the row's widgets unbound.
     */
    fun bindItem(holder: RecyclerView.ViewHolder, context: Context, jsonObjectHashMap: HashMap<String, JSONObject>,
                 dbAppData: JSONArray, listener: FormViewPresenter?, lvObjectArrayPath: String) {

        try {
            this.listener = listener
            this.context = context
            listViewBaseCode = CardActionHandler(this.context, this.listener, keyPrefix, keySuffix)

            this.lvObjectArrayPath = lvObjectArrayPath
            if (!AppUtils2.isBlankValue(this.lvObjectArrayPath)
                && this.lvObjectArrayPath.contains("[*]")) {
                // Example: "items[*].list" becomes "items[].list", and that form is the base of
                // every stored path below.
                this.lvObjectArrayPath = this.lvObjectArrayPath.replace("[*]", "[]")
            }

            // When the holder has no position, adapterPosition is -1, getJSONObject throws, and
            // the catch ends the bind.
            val priKeyObject = dbAppData.getJSONObject(holder.adapterPosition)

            // Text View
            val textViewRef = if (jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else null
            if (textViewRef != null) {
                var textViewAttrib = textViewRef.optString("ATTRIBUTE_ID")
                // If the rule fails, the label reads FAILURE_ATTRIBUTE_ID instead of ATTRIBUTE_ID
                // from the row.
                if (!ActionFilter.evaluateBusinessRule(
                    context as Activity, listener?.getSelectedValues(), textViewRef.optInt("BR_VALIDATION_ID"))) {
                    textViewAttrib = textViewRef.optString("FAILURE_ATTRIBUTE_ID")
                }

                val textViewLabel: String = Utils.getLocalizedValue(
                    textViewRef.optString("COMPONENT_LABEL"),
                    textViewRef.opt("COMPONENT_LABEL_LANGUAGES"))

                val textVisibleInd: String = textViewRef.optString("SHOW_LABEL")

                val nestedString = Utils.getNestedValue(priKeyObject, textViewAttrib)
                txtName?.text = nestedString
                // Example: with SHOW_LABEL "y", label "Color" and value "Blue", the text becomes
                // "Color Blue". A blank value hides the view even when a label would show.
                if (textVisibleInd.equals("Y", ignoreCase = true)) {
                    txtName?.text = "$textViewLabel $nestedString"
                }
                if (AppUtils2.isBlankValue(nestedString)) {
                    txtName?.visibility = View.GONE
                } else {
                    txtName?.visibility = View.VISIBLE
                }
            }

            // Text Box
            val textBoxRef = jsonObjectHashMap["V_REF_KEY_12"]
            // Passing true attaches the text watcher and the done-key listener. Toggle callbacks
            // rebind with false, so only bindItem attaches them.
            bindEditText(holder, textBoxRef, editText!!, true, priKeyObject)

            // Checkbox
            val checkBox1Ref = jsonObjectHashMap["V_REF_KEY_2"]
            // Every toggle receives the same text-box reference and view, so changing any one of
            // them reloads that text box.
            bindCheckBox(holder, priKeyObject, checkBox1Ref, checkBox1!!, textBoxRef, editText!!)
            val checkBox2Ref = jsonObjectHashMap["V_REF_KEY_3"]
            bindCheckBox(holder, priKeyObject, checkBox2Ref, checkBox2!!, textBoxRef, editText!!)
            val checkBox3Ref = jsonObjectHashMap["V_REF_KEY_4"]
            bindCheckBox(holder, priKeyObject, checkBox3Ref, checkBox3!!, textBoxRef, editText!!)
            val checkBox4Ref = jsonObjectHashMap["V_REF_KEY_5"]
            bindCheckBox(holder, priKeyObject, checkBox4Ref, checkBox4!!, textBoxRef, editText!!)
            val checkBox5Ref = jsonObjectHashMap["V_REF_KEY_6"]
            bindCheckBox(holder, priKeyObject, checkBox5Ref, checkBox5!!, textBoxRef, editText!!)

            // Radio button
            val radio1Ref = jsonObjectHashMap["V_REF_KEY_7"]
            // Radio buttons go through bindCheckBox as plain CompoundButtons. Each one reads and
            // writes its own STATUS entry.
            bindCheckBox(holder, priKeyObject, radio1Ref, radioButton1!!, textBoxRef, editText!!)
            val radio2Ref = jsonObjectHashMap["V_REF_KEY_8"]
            bindCheckBox(holder, priKeyObject, radio2Ref, radioButton2!!, textBoxRef, editText!!)
            val radio3Ref = jsonObjectHashMap["V_REF_KEY_9"]
            bindCheckBox(holder, priKeyObject, radio3Ref, radioButton3!!, textBoxRef, editText!!)
            val radio4Ref = jsonObjectHashMap["V_REF_KEY_10"]
            bindCheckBox(holder, priKeyObject, radio4Ref, radioButton4!!, textBoxRef, editText!!)
            val radio5Ref = jsonObjectHashMap["V_REF_KEY_11"]
            bindCheckBox(holder, priKeyObject, radio5Ref, radioButton5!!, textBoxRef, editText!!)

        } catch (e: Exception) {
            Logger.logDebug(TAG, e.message)
        }

    }

    /**
     * Does nothing when refObject is null. The button then keeps whatever text, checked state and
     * listener an earlier bind left on it.
     */
    fun bindCheckBox(holder: RecyclerView.ViewHolder, priKeyObject: JSONObject, refObject: JSONObject?,
                     checkBox: CompoundButton, parentObject: JSONObject?, editText: EditText) {

        if (refObject != null) {
            var checkBoxAttributeId: String = refObject.optString("ATTRIBUTE_ID")
            val checkBoxLabel = refObject.optString("COMPONENT_LABEL")
            val checkBoxLocalizedLabel = Utils.getLocalizedValue(
                checkBoxLabel, refObject.opt("COMPONENT_LABEL_LANGUAGES"))
            checkBox.text = checkBoxLocalizedLabel
            if (AppUtils2.isBlankValue(checkBoxLocalizedLabel)) {
                checkBox.visibility = View.GONE
            } else {
                checkBox.visibility = View.VISIBLE
            }
            // A failed rule hides the button whatever its label is. It also switches to
            // FAILURE_ATTRIBUTE_ID, which is then used for the read below and for every write from
            // the listener.
            if (!ActionFilter.evaluateBusinessRuleForItem(context as Activity,
                    listener?.getSelectedValues(), refObject.optInt("BR_VALIDATION_ID"),
                    adapterPosition)) {
                checkBoxAttributeId = refObject.optString("FAILURE_ATTRIBUTE_ID")
                checkBox.visibility = View.GONE
            } else if (!AppUtils2.isBlankValue(checkBoxLocalizedLabel)) {
                checkBox.visibility = View.VISIBLE
            }
            // Example: a row holding {"A1":{"STATUS":"y"}} checks the button for attribute A1. A
            // missing or non-Y status unchecks it.
            val nestedString = Utils.getNestedValue(priKeyObject, "$checkBoxAttributeId.STATUS")

            // The old listener is cleared first so that setting isChecked below does not fire the
            // previous callback and write a status back to the store.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = "Y".equals(nestedString, ignoreCase = true)

            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    try {
                        if (isChecked) {
                            // This replaces the whole attribute object in the row with one holding
                            // only STATUS, so any other keys it had are dropped.
                            priKeyObject.put(checkBoxAttributeId, JSONObject().put("STATUS", "Y"))
                            listViewBaseCode.refresh(holder.adapterPosition, JSONObject(), priKeyObject)

                            val mapPathString = LinkedHashMap<String, String>()
                            // Example: with path "items[]" and attribute "A1", this writes
                            // items[].A1.CODE=A1, then items[].A1.VALUE=label, then
                            // items[].A1.STATUS=Y, in insertion order.
                            mapPathString["$lvObjectArrayPath.$checkBoxAttributeId.CODE"] =
                                "$checkBoxAttributeId"
                            mapPathString["$lvObjectArrayPath.$checkBoxAttributeId.VALUE"] =
                                "$checkBoxLocalizedLabel"
                            mapPathString["$lvObjectArrayPath.$checkBoxAttributeId.STATUS"] = "Y"
                            DbMiddleware.updatePathValues(mapPathString, context)

                            bindEditText(holder, parentObject, editText, false, priKeyObject)
                        } else {
                            // Unchecking writes only STATUS N. Any CODE and VALUE stored earlier
                            // stay as they were.
                            priKeyObject.put(checkBoxAttributeId, JSONObject().put("STATUS", "N"))
                            listViewBaseCode.refresh(holder.adapterPosition, JSONObject(), priKeyObject)

                            val mapPathString = LinkedHashMap<String, String>()
                            mapPathString["$lvObjectArrayPath.$checkBoxAttributeId.STATUS"] = "N"
                            DbMiddleware.updatePathValues(mapPathString, context)

                            bindEditText(holder, parentObject, editText, false, priKeyObject)
                        }
                    } catch (e: Exception) {
                        Logger.logWarning(TAG, e.message)
                    }

                }
            })
        }
    }

    /**
     * When isTriggerDisabled is true, this also attaches the watcher and the done-key listener.
     * When it is false, only the hint, stored text, card refresh and visibility are updated. A
     * null refObject leaves everything untouched.
     */
    fun bindEditText(
        holder: RecyclerView.ViewHolder,
        refObject: JSONObject?,
        editText: EditText,
        isTriggerDisabled: Boolean,
        priKeyObject: JSONObject
    ) {
        if (refObject != null) {

            val editTextRef = refObject
            var editTextAttributeId: String = editTextRef.optString("ATTRIBUTE_ID")
            val editTextLabel = editTextRef.optString("COMPONENT_LABEL")
            val editTextLocalizedLabel = Utils.getLocalizedValue(
                editTextLabel, editTextRef.opt("COMPONENT_LABEL_LANGUAGES"))
            editText.hint = editTextLocalizedLabel

            listViewBaseCode.refresh(holder.adapterPosition, JSONObject(), priKeyObject)

            // The text comes from the stored VALUE under the array path, not from the row object,
            // with an empty default. A watcher already attached fires on this setText and writes
            // the reloaded value back when it is empty or at least two characters long.
            editText.setText(
                DbMiddleware.getJsonString("$lvObjectArrayPath.$editTextAttributeId.VALUE", "", context))

            // Only visibility depends on the rule here. The attribute id is not switched to a
            // failure attribute, unlike in bindCheckBox.
            if (!ActionFilter.evaluateBusinessRuleForItem(context as Activity,
                    listener?.getSelectedValues(), editTextRef.optInt("BR_VALIDATION_ID"),
                    adapterPosition
                )
            ) {

                editText.visibility = View.GONE
            } else {
                editText.visibility = View.VISIBLE
            }

            if (isTriggerDisabled) {
                // Removing the previous watcher before adding a new one stops each recycled bind
                // from adding another store write per keystroke.
                textWatcher?.let { editText.removeTextChangedListener(it) }
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                        // Skip if single digit value come
                        if (s.length >= 2 || s.isEmpty() ) {
                            val mapPathString = LinkedHashMap<String, String>()
                            mapPathString["$lvObjectArrayPath.$editTextAttributeId.VALUE"] = "$s"
                            DbMiddleware.updatePathValues(mapPathString, context)
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                }
                textWatcher = watcher
                editText.addTextChangedListener(watcher)

                editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // The done action stores the full text whatever its length, hides the
                        // keyboard and consumes the event. Other actions return false so default
                        // handling continues.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            val mapPathString = LinkedHashMap<String, String>()
                            mapPathString["$lvObjectArrayPath.$editTextAttributeId.VALUE"] = "${v?.text}"
                            DbMiddleware.updatePathValues(mapPathString, context)
                            Utils.hideKeyboard(context as Activity)
                            return true
                        }
                        return false
                    }
                })
            }
        }
    }


}
