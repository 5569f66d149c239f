package dataon.decimal.Logs

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import dalteza.FormPagerAdapter
import dalteza.HostActivity
import dataon.decimal.R

/**
 * The screen of the DEBUG task: the debug logs and the business logs, a page each, as
 * FormPagerAdapter gives them.
 */
class DebugActivity : HostActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        findViewById<ViewPager>(R.id.debugPager).adapter = FormPagerAdapter(supportFragmentManager)
    }
}
