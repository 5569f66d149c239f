/*
 * Declares the callbacks a form host implements for showing, hiding, submitting, dismissing and
 * messaging. It also covers popups, which get a header, row maps, the anchor view and the current
 * selections, and report back through a dismiss callback or a JSONArray result.
 */
package dalteza

import android.view.View
import org.json.JSONArray

interface FormActionListener {

    /**
     * Only onShow has a default empty body; every other member must be implemented.
     */
    fun onShow() {}
    fun onHide()
    fun onSubmit(name: String, value: String, requiredString: String)
    fun onDismiss()
    fun onMessage(s: String)
    fun showPopup(
        attrHeader: String, popupData: ArrayList<HashMap<String, String>>, v: View, selectedValues: HashMap<String, String>,
        oDismiss: () -> Unit
    )

    fun showPopupWithResult(
        attrHeader: String, popupData: ArrayList<HashMap<String, String>>, v: View, selectedValues: HashMap<String, String>,
        popUpResult: (JSONArray) -> Unit
    )
}
