package dalteza

import android.content.Context

/**
 * An app service call: sent to the item's URL or <pwUrl>/service, with the session token in the
 * Authorization header.
 */
open class DefaultServiceRequest(
    mContext: Context,
    reqList: ArrayList<RequestItem>,
    pwcUtils: AppContainer
) : AbstractServiceRequest(mContext, reqList, pwcUtils) {

    protected open val urlSuffix: String = "/service"

    protected open fun authorization(): String? = getUtil().getToken()

    override fun getUrl(): String {
        val targetURL = reqList[0].requestUrl
        if (!targetURL.isNullOrEmpty()) return targetURL
        return getPlatwareProperties()?.initParams?.platwareURL + urlSuffix
    }

    override fun getHeaders(): HashMap<String, String> {
        val header = super.getHeaders()
        header["Authorization"] = authorization() ?: ""
        header.putAll(reqList[0].headerParams)
        getPlatwareProperties()?.defaultHeaderParam?.let { header.putAll(it) }
        return header
    }
}
