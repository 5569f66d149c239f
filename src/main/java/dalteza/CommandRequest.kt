package dalteza

import android.content.Context
import com.dalnelix.pwc.model.NetResponse

/**
 * The answer a Command works on, with the request it answers.
 */
interface CommandRequest {
    val context: Context
    val netResponse: NetResponse
    val serviceRequest: ServiceRequest2
}
