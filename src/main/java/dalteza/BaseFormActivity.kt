package dalteza

import android.os.Bundle

open class BaseFormActivity : HostActivity() {

    /**
     * Adds nothing to HostActivity's onCreate; subclasses extend it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
