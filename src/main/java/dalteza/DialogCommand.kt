package dalteza

import android.os.Bundle
import com.dalnelix.pwc.activity.DialogActivity
import org.json.JSONObject

/**
 * Another session is active (status 621): asks the user, through DialogActivity's kill-session
 * dialog, whether to end it; the answer goes to DialogActivity's callback.
 */
class DialogCommand(private val request: CommandRequest, private val item: RequestItem) : Command {
    override fun execute() {
        val bundle = Bundle()
        bundle.putString("message", JSONObject(request.netResponse.data ?: "{}").optString("message"))
        bundle.putSerializable("request", item)
        DialogActivity.launcher.start(request.context, bundle, 2)
    }
}
