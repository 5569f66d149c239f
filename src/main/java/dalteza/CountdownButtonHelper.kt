/*
 * Runs a countdown on the button whose id comes from the action row's CONTROL_ID. When the
 * countdown is skipped, the running timer is cancelled and the button is enabled again. Otherwise
 * the button is disabled and a ButtonCountdownTimer counts down REF_KEY_1 seconds, showing the
 * time left in the caption. When it finishes, it restores the caption, enables the button and
 * invokes the callback. The single countDownTimer field holds only the most recently started
 * timer, and that is the only timer the skip path cancels.
 */
package dalteza

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.jsfconnectorapp.connector_prod.R
import java.util.concurrent.TimeUnit

object CountdownButtonHelper {

    private var countDownTimer: CountDownTimer? = null

    fun updateButtonState(
        param: Params,
        skipCountdown: Boolean,
        callback: ((String?) -> Unit)?
    ): Boolean {
        val actionRow = param.mActionTaskDefinitionRow
        val controlId = actionRow?.optInt("CONTROL_ID") ?: 0
        val timeoutDuration = actionRow?.optInt("REF_KEY_1") ?: 0

        param.activity?.findViewById<View>(controlId)?.let { view ->
            if (view is Button) {
                ControlTracker.onButtonFound()
                // Both values come from the caption as it is now; defaultText is what onFinish
                // restores and text is the prefix each tick appends to.
                val defaultText = view.getText()
                val text = view.getText()

                if (skipCountdown) {
                    countDownTimer?.cancel()

                    // Drop a running "(m:s)" suffix from the caption
                    val textToShow =
                        if (text.contains("(")) text.subSequence(0, text.indexOf("(")) else text
                    view.setText(textToShow)

                    view.setBackgroundResource(R.drawable.bg_button)
                    view.isEnabled = true
                    return true
                } else {
                    view.setBackgroundResource(R.drawable.disbled_button)
                    val skipCheck = false
                    view.isEnabled = skipCheck
                    if (!skipCheck) {
                        // REF_KEY_1 is read as seconds: 30 gives a 30000 ms timer ticking every
                        // 1000 ms.
                        countDownTimer = ButtonCountdownTimer(
                            skipCountdown, view, text, defaultText,
                            callback, timeoutDuration * 1000L, 1000
                        ).apply {
                            start()
                        }
                    }
                    // false means a countdown is now running and the button is disabled.
                    return false
                }
            }
        }

        // Also reached when no view has the id or the view is not a Button.
        return true
    }

    class ButtonCountdownTimer(
        private val skipCountdown: Boolean,
        private val view: View,
        private val text: CharSequence,
        private val defaultText: CharSequence,
        private val callback: ((String?) -> Unit)?,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Minutes and seconds are not zero-padded: 90000 ms left renders as "(1:30)" and 61000
            // ms as "(1:1)".
            if (!skipCountdown) {
                // Update the button text with the countdown time
                (view as Button).text =
                    text.toString() + "(" + "${TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)}"
                        .toString() + ":" + "${TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60}"
                        .toString() + ")"
            } else {
                // updateButtonState builds timers only in its non-skip branch, so this branch does
                // not run for timers it creates.
                cancel()
            }
        }

        override fun onFinish() {
            // Reset the button text to the default text after the countdown finishes
            (view as Button).text = defaultText
            view.setBackgroundResource(R.drawable.bg_button)
            view.isEnabled = true

            // CountDownTimer skips onFinish after cancel, so the callback fires only when the
            // countdown runs out.
            callback?.invoke(null)
        }

    }
}
