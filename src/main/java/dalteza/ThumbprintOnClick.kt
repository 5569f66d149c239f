package dalteza

import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONObject

/**
 * host and type receive the control's WADH_STRING and WADH_TYPE values.
 */
class ThumbprintOnClick(private val mFormViewPresenter: FormViewPresenter,
                        private val controlData : JSONObject,
                        private val activity : AppCompatActivity,
                        private val layout : LinearLayout,
                        private val host:String,
                        private val type: String) : Function1<Function1<String?, Unit>, Unit> {

    /**
     * Registers [k] with the presenter for the control data, then hands over to
     * AppUtils2.checkAadhaarAndLaunch.
     * @param k is handle for Kotlin.Function handler
     */
    override fun invoke(k: Function1<String?, Unit>) {
        // k is registered before launching, so the result can be routed back to it.
        mFormViewPresenter.updateHighOrderFunctionCallback(k, controlData)
        AppUtils2.checkAadhaarAndLaunch(
            activity, 10, layout,host,type
        )
    }
}
