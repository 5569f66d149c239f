package dalteza

import android.app.Activity
import android.os.Handler
import android.os.Looper
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.jsfconnectorapp.connector_prod.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

open class PerformAction {

    fun performAction(
        activity: Activity,
        action: JSONObject?,
        currentControlData : JSONObject,
        mFormViewPresenter: FormViewPresenter,
        onSuccess: ((String) -> Unit)?,
        onFailure : ((String) -> Unit)?,
        from : String? = null,
        showLoader : Boolean = true
    ) {
        // A control with no action definition only hides any progress indicator that is already
        // showing. Nothing is queued.
        if (!AppUtils2.isNullOrEmptyValue((currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") as Any?).toString()))
        {
            if (showLoader)
                AppUtils.showProgress(Utils.getMessage(R.string.getting_data, "DEF100", activity), activity)
            // Posting with a zero delay queues the work behind the current main-loop message
            // instead of running it inline. The loader shown above can draw before the presenter
            // starts.
            Handler(Looper.getMainLooper()).postDelayed({
                GlobalScope.launch(Dispatchers.Main) {
                    mFormViewPresenter.reset()
                    val param = Params()
                    param.activity = activity
                    param.action = action
                    param.currentControlData = currentControlData
                    param.onSuccess = onSuccess
                    param.onFailure = onFailure
                    param.from = from
                    mFormViewPresenter.applyParams(param)
                }
            }, 0)

        }
        else
        {
            AppUtils.hideProgress()
        }
    }

}
