/*
 * On click, opens the presenter's options for a stepper step, passing index 0 and that step's JSON
 * properties.
 */
package dalteza

import android.view.View

import org.json.JSONObject

class StepperClickListener(private val mFormViewPresenter: FormViewPresenter, private val properties: JSONObject) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        mFormViewPresenter.showOptions(0, properties, null, null, "")
    }

}
