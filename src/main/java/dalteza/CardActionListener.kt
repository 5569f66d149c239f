package dalteza

import android.view.View

/**
 * The relogin screen's actions, as ReLoginActivity hands them to its presenter: a password or MPIN
 * login, an Aadhaar login, an OTP request, the screen-lock unlock and the automatic unlock.
 */
interface CardActionListener {
    fun onEvent(id: String, password: String, authType: String)
    fun onSelect(userId: String)
    fun showDialog(processId: String, data: ArrayList<HashMap<String, String>>, view: View,
                   headerParam: HashMap<String, String>, onSuccess: () -> Unit)
    fun onRefresh()
    fun onDismiss()
}
