/*
 * Builds a Volley request whose body is taken from the service request and whose parsed result is
 * a NetResponse holding headers, status code and decoded text. getHeaders adds a "hash" header
 * computed over either the body or the service request's payload. getPriority maps the service
 * request's level onto Volley's priority. Successful responses and HTTP 400 errors both reach the
 * listener's onCompleted with the service request's tag. Every other error goes to Volley's error
 * listener.
 */
package dalteza

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.HttpHeaderParser
import com.dalnelix.pwc.model.NetResponse
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection

class EncryptedStringRequest(
    method: Int, url: String?, private val listener: NetworkCallback<NetResponse, String, String?>,
    errorListener: Response.ErrorListener?, private val serviceRequest: ServiceRequest2
) :
    Request<NetResponse>(
        method, url, errorListener
    ) {
    private val encryptedBody: String

    init {

        // The body sent on the wire is the service request's endpoint string.
        encryptedBody=serviceRequest.endpoint
    }
    override fun deliverResponse(response: NetResponse?) {
        // A null parsed response reaches onIOExceptionOccured instead of onCompleted.
        response?.run {
            listener.onCompleted(this,serviceRequest.getTag())
        }?:listener.onIOExceptionOccured("Network response is null")
    }

    override fun deliverError(error: VolleyError?) {
        // Only a 400 with a network response is turned into a NetResponse for onCompleted; every
        // other failure goes to the Volley error listener through super.
        if (error?.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            val response = NetResponse()
            response.header = error.networkResponse?.headers
            response.statusCode = error.networkResponse?.statusCode?:0
            try {
                // The charset-name constructor reports unknown charsets as UnsupportedEncodingException
                response.data = java.lang.String(
                    error.networkResponse?.data,
                    HttpHeaderParser.parseCharset(error.networkResponse?.headers)
                ).toString()
            } catch (e: UnsupportedEncodingException) {
                // An unknown charset in the headers falls back to decoding the raw bytes as UTF-8.
                response.data = error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }
            } catch (e: Exception) {
                Logger2.error(TAG, e.message, e)
            }
            listener.onCompleted(response, serviceRequest.getTag())
        } else super.deliverError(error)
    }

    override fun getBody(): ByteArray? {
        var data: ByteArray? = null
        try {
            Logger2.debug("encryptedRequest", encryptedBody)
            // If encoding fails, data stays null and getBody returns null.
            data = encryptedBody.toByteArray(charset(ENCODING_TYPE))
        } catch (uee: UnsupportedEncodingException) {
            VolleyLog.wtf(
                "Unsupported Encoding while trying to get the bytes of %s using %s",
                encryptedBody,
                ENCODING_TYPE
            )
            Logger2.error(TAG, uee.message, uee)
        }
        return data
    }

    override fun getBodyContentType(): String {
        return "application/json; charset=utf-8"
    }

    override fun getHeaders() :MutableMap<String, String> {
        val headers = serviceRequest.headers
        // The hashing algorithm is chosen by the session's current hash type.
        val hashGenerator = HashGeneratorProvider.getGenerator(AppSession.hashType())
        var encryptedPayload = serviceRequest.payload
        //for Auth REquest only
        val hashKey: String
        // Auth requests hash the body, keyed by the Authorization header. The !!
        // throws if that header is absent.
        if (serviceRequest is PlatwareAuthRequest) {
            encryptedPayload = encryptedBody
            hashKey = headers["Authorization"]!!
        } else {
            hashKey = encryptedBody
        }
        // A null hash is sent as an empty "hash" header value.
        val finalHash = hashGenerator.generateHash(encryptedPayload, hashKey)
        serviceRequest.addHeader("hash", finalHash ?: "", headers)
        Logger2.debug(TAG, headers.keys.toString())
        return headers
    }

    override fun getPriority(): Priority {
        // The when has no else branch, so it must list every RequestPriorityLevel value and needs
        // a new branch for any value added.
        return when (serviceRequest.getResponseHandler()) {
            RequestPriorityLevel.LOW -> Priority.LOW
            RequestPriorityLevel.NORMAL -> Priority.NORMAL
            RequestPriorityLevel.HIGH -> Priority.HIGH
            RequestPriorityLevel.IMMEDIATE -> Priority.IMMEDIATE
        }
    }

    /**
     * The result is always wrapped in Response.success. With a null response the status code is 0,
     * the headers are null and the data is never set.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<NetResponse> {
        val result = NetResponse()
        result.header = response?.headers
        result.statusCode = response?.statusCode?:0
        try {
            response?.apply {
                result.data = java.lang.String(data, HttpHeaderParser.parseCharset(headers)).toString()
                Logger2.debug("encrytedresponse", result.data)
            }
        } catch (e: UnsupportedEncodingException) {
            // Reached only from inside apply, so the response is non-null here.
            result.data=String(response!!.data ,Charsets.UTF_8)
        } catch (e: Exception) {
            Logger2.error(TAG, e.message, e)
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response))
    }

    companion object {
        val TAG = EncryptedStringRequest::class.java.simpleName!!
        const val ENCODING_TYPE = "utf-8"
    }
}
