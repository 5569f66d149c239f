/*
 * Finishes the params activity together with the activities below it that share its affinity, does
 * nothing when no activity is set, and always returns null.
 */
package dalteza

import kotlin.jvm.internal.Lambda

import dataon.decimal.Model.Pojo.Params

class FinishAffinityAction(
    private val params: Params
) : Lambda<Nothing?>(0), Function0<Nothing?> {
    override fun invoke(): Nothing? {
        params.activity?.finishAffinity()
        return null
    }
}
