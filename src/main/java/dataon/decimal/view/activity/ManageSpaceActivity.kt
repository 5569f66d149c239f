/*
 * Storage-management screen that, when BuildConfig.ENABLECLEARDATA is set, wipes all app user data
 * on a button tap; otherwise it closes at once.
 */
package dataon.decimal.view.activity

import android.app.Activity
import android.app.ActivityManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dalteza.BuildConfig

class ManageSpaceActivity: Activity() {

    private lateinit var clearDataButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_space)

        clearDataButton = findViewById(dataon.decimal.R.id.btnClearData)
        clearDataButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is checked again at tap time, so a tap does nothing when clearing is
                // disabled.
                if (BuildConfig.ENABLECLEARDATA) {
                    val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                    // The system wipes this app's data and then kills the app.
                    am.clearApplicationUserData()
                }
            }
        })

        // finish runs after the listener is set, so with clearing disabled the screen closes
        // before anyone can use it.
        if (!BuildConfig.ENABLECLEARDATA) {
            finish()
        }
    }

}
