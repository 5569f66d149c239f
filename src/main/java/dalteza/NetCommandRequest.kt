package dalteza

import android.content.Context
import com.dalnelix.pwc.model.NetResponse

/**
 * A network answer and the request it answers.
 */
class NetCommandRequest(
    override val context: Context,
    override val netResponse: NetResponse,
    override val serviceRequest: ServiceRequest2
) : CommandRequest
