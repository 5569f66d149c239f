package dalteza

import android.os.Bundle
import org.json.JSONObject
import java.lang.ref.WeakReference

open class BaseFormActivity : HostActivity() {

    /** The FORM_TYPE this screen shows, set before onCreate. */
    protected var screenFormType: String? = null

    /**
     * Adds nothing to HostActivity's onCreate; subclasses extend it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun setFormType(formType: String?) {
        screenFormType = formType
    }

    /**
     * Enters the form in the screen history (CopManager's form ids, "F" for forms, "L" for list
     * views) that back navigation reads, unless it shows as a POPUP over the current screen.
     */
    fun loadForm(formType: String?, presenter: WeakReference<FormViewPresenter>, formData: JSONObject, formId: Int) {
        if (formType != "POPUP") presenter.get()?.showMessage(formId.toString() + "F")
    }
}
