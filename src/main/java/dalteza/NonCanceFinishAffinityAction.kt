package dalteza

import dataon.decimal.Model.Pojo.Params

/**
 * The confirm button of the exit dialog (task EXIT): closes the activity and those below it in
 * the task that share its affinity. Without an activity nothing happens.
 */
class NonCanceFinishAffinityAction(private val params: Params) : (String) -> Unit {
    override fun invoke(result: String) {
        params.activity?.finishAffinity()
    }
}
