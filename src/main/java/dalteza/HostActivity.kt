package dalteza

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's screens (forms, splash, login): an AppCompat activity, so that screens
 * and the controls they host reach the support fragment manager.
 */
open class HostActivity : AppCompatActivity()
