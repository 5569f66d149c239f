package dalteza

import android.view.View
import org.json.JSONObject

class VideoIconClickListener(
    private val mFormViewPresenter: FormViewPresenter,
    private val mActivity: HostActivity,
    private val mCurrentData: JSONObject,
    private val data: JSONObject
) : View.OnClickListener {
    /**
     * Refreshes the presenter first, then starts the video call for this control with the current
     * record.
     */
    override fun onClick(v: View) {
        mFormViewPresenter.refresh()
        mFormViewPresenter.bindToActivity(mActivity, mCurrentData, data)
    }
}
