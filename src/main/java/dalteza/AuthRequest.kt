package dalteza

import android.content.Context

/**
 * The login (AUTH): sent to <pwUrl>/auth with the device's registration id in the Authorization
 * header; the server answers with the session token in its Authorization header.
 */
class AuthRequest(
    mContext: Context,
    reqList: ArrayList<RequestItem>,
    pwcUtils: AppContainer
) : DefaultServiceRequest(mContext, reqList, pwcUtils) {

    override val urlSuffix: String = "/auth"

    override fun authorization(): String? = getUtil().getRegistrationId()
}
