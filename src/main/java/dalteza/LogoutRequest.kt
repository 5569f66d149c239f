package dalteza

import android.content.Context

/**
 * The logout (LOGOUT): sent to <pwUrl>/logout with the session token.
 */
class LogoutRequest(
    mContext: Context,
    reqList: ArrayList<RequestItem>,
    pwcUtils: AppContainer
) : DefaultServiceRequest(mContext, reqList, pwcUtils) {

    override val urlSuffix: String = "/logout"
}
