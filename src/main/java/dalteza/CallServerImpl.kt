/*
 * Checks a list of request items through a chain of validators, then groups them on a background
 * coroutine and dispatches one server request per group. callServer stores the list, runs
 * validate, awaits groupingOfRequestList, then picks a request class, records it in map by its tag
 * and hands it to RequestDispatcher. Failures from grouping or dispatch reach the callback's
 * onFailure on the Main dispatcher.
 */
package dalteza

import android.content.Context
import com.dalnelix.pwc.model.NetResponse
import com.dalnelix.pwc.model.PWCClinentImpl
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class CallServerImpl(
    mContext: Context,
    callback: ResponseCallback3<ArrayList<Response2>>?
) : CallServer(mContext, callback), NetworkCallback<NetResponse, String, String> {

    /**
     * Reads reqList, so reading it before the first callServer throws
     * UninitializedPropertyAccessException because the field is lateinit.
     */
    override val requestList: ArrayList<RequestItem>
        get() = reqList

    lateinit var reqList: ArrayList<RequestItem>


    /**
     * Keeps a request if it is bypassed or allowed by mPwcUtil. On PwcException or any other
     * Exception it logs, posts onFailure on Main and yields null, so the caller dispatches
     * nothing.
     */
    private fun groupingOfRequestList(
        requests: ArrayList<RequestItem>,
        callback: ResponseCallback3<ArrayList<Response2>>?
    ): Deferred<ArrayList<ArrayList<RequestItem>>?> = GlobalScope.async {
        try {
            return@async mPwcUtil.groupRequests(
                { requestBO ->
                    requestBO.isByPassed || mPwcUtil.isRequestAllowed(requestBO)
                },
                requests
            )
        } catch (error: PwcException) {
            Logger2.log(PWCClinentImpl.TAG, error.message)
            error.printStackTrace()
            GlobalScope.launch(Dispatchers.Main) {
                callback?.onFailure(error.message ?: "Invalid Process")

            }
            return@async null
        } catch (fatal: PwcFatalException) {
            // This branch always ends in a NullPointerException.
            PWCClinentImpl.TAG
            fatal.message
            throw NullPointerException()
        } catch (e: Exception) {
            Logger2.log(PWCClinentImpl.TAG, e.message)
            e.printStackTrace()
            GlobalScope.launch(Dispatchers.Main) {
                callback?.onFailure(e.message ?: "")
            }
            return@async null
        }

    }

    override fun callServer(reqList: ArrayList<RequestItem>) {
        // Stored before validation, so requestList reflects the latest call even when validation
        // fails.
        this.reqList = reqList
        if (validate(reqList)) {
            GlobalScope.launch {
                try {
                    // A null result means the failure has already been reported, and the forEach
                    // below is skipped.
                    val groups = groupingOfRequestList(reqList, mCallback).await()

                    groups?.forEach { requestBO ->
                        val serverRequest = when {
                            reqList[0].requestType == "REGISTERAPP" -> PlatwareAuthRequest(mContext, requestBO, mPwcUtil)
                            reqList[0].requestType == "AUTH" -> AuthRequest(mContext, requestBO, mPwcUtil)
                            reqList[0].requestType == "LOGOUT" -> LogoutRequest(mContext, requestBO, mPwcUtil)
                            else -> DefaultServiceRequest(mContext, requestBO, mPwcUtil)
                        }
                        // Keyed by tag, so a second request with the same tag replaces the earlier
                        // entry.
                        map[serverRequest.tag] = serverRequest
                        RequestDispatcher.getInstance(mContext, this@CallServerImpl, RequestConfig.requestKey).dispatch(serverRequest)
                    }
                } catch (e: Exception) {
                    GlobalScope.launch(Dispatchers.Main) {
                        mCallback?.onFailure(e.message ?: "Something went wrong")
                    }
                }
            }
        }
    }







    /**
     * Builds the chain Root, Header, Payload, Field, ValidationRule and runs validateAll from its
     * root, passing the charging state. With no callback, no validator runs and the result is
     * true.
     */
    fun validate(reqList: ArrayList<RequestItem>): Boolean {

        return RootValidator().apply {
            setNext(HeaderValidator().apply {
                setNext(PayloadValidator().apply {
                    setNext(FieldValidator().apply {
                        setNext(ValidationRule())
                    })
                })
            })
        }.run {
            mCallback?.run {
                validateAll(reqList, this, mPwcUtil.isCharging(mContext))
            } ?: true
        }
    }

}
