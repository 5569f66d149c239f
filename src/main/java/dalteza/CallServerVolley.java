/*
 * Sends each ServiceRequest2 as an encrypted POST through Volley. BATCH requests go to the shared
 * batch queue and all others to the shared request queue. Success responses go to the listener
 * from ServerCaller. Errors are logged, turned into a short user message by errorMessage, and
 * passed to onIOExceptionOccured. Each request uses the request's own timeout, with no retries.
 */
package dalteza;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalnelix.pwc.model.NetResponse;
import com.dalnelix.pwc.model.RequestProcessor;

import org.jetbrains.annotations.NotNull;

public final class CallServerVolley extends ServerCaller
{
	public static final Companion Companion = new Companion();
	@NotNull
	public static final String TAG = CallServerVolley.class.getSimpleName();

	public RequestQueue mQueue;
	
	public CallServerVolley(@NotNull Context context,
							@NotNull NetworkCallback<? super NetResponse, ? super String, ? super String> listener) {
		super(context, listener);
	}
	
	@Override
    public void send(@NotNull final ServiceRequest2 serviceRequest)
    {
		// Replaced on every send, so the field holds the queue of the latest request.
		mQueue = (serviceRequest.getProcessor() == RequestProcessor.BATCH)
				? VolleyQueues.Companion.getInstance(getContext()).getBatchQueue()
				: VolleyQueues.Companion.getInstance(getContext()).getRequestQueue();
        EncryptedStringRequest req = new EncryptedStringRequest(
        		Request.Method.POST,
				serviceRequest.getUrl(),
				getListener(),
                new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Logger2.error(TAG, "EXCEPTION", error);
						getListener().onIOExceptionOccured(errorMessage(error));
					}
				},
				serviceRequest);
			// The tag lets the queue cancel pending requests by tag through
			// RequestQueue.cancelAll.
			req.setTag(serviceRequest.getTag());
			// no retries, no backoff
			req.setRetryPolicy(new DefaultRetryPolicy(
		        serviceRequest.getTimeout(),
		        0,
		        0.0F
			));
			mQueue.add(req);
	}

    /**
     * Logs the error again, then picks a message. Timeout and no-connection are tested before
     * NetworkError, which in Volley is the parent of NoConnectionError. Only auth failures and
     * other network errors get distinct text; every other case gets the generic retry message.
     */
    public final String errorMessage(VolleyError error) {
		Logger2.error(TAG, error.getMessage(), error);
        String msg;
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			msg = "Some technical error occurred. Please retry again.";
        } else if (error instanceof AuthFailureError) {
			msg = "Auth failure error occured.";
		} else if (error instanceof ServerError) {
			msg = "Some technical error occurred. Please retry again.";
		} else if (error instanceof NetworkError) {
			msg = "Some network error. Please retry again.";
		} else if (error instanceof ParseError) {
			msg = "Some technical error occurred. Please retry again.";
		} else {
			msg = "Some technical error occurred. Please retry again.";
		}
		return msg;
    }

	public static final class Companion {
		@NotNull
		public final String getTAG() {
			return TAG;
		}
	}
}
