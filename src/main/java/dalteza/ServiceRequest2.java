/*
 * Describes what a caller needs from a request. CallServerVolley reads the processor to pick a
 * queue, and the URL, tag and timeout to build and set up the POST. Headers, parts, payload,
 * endpoint and routing objects are exposed too.
 */
package dalteza;

import com.dalnelix.pwc.model.CallingType;
import com.dalnelix.pwc.model.RequestProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public interface ServiceRequest2
{
	void addHeader(@NotNull String header, @NotNull String value, @NotNull HashMap<String, String> map);
	@NotNull
	HashMap<String, String> getHeaders();
	@NotNull
	ArrayList<RequestItem> getParts();
	@NotNull
	CallingType getCallingType();
	@NotNull
	String getTag();
	@NotNull
	String getUrl();
	@NotNull
	String getEndpoint();
	@NotNull
	RequestPriorityLevel getResponseHandler();
	@NotNull
	AppContainer getDispatcher();
	@NotNull
	RequestProcessor getProcessor();
	@NotNull
	String getPayload();
	/**
	 * Passed as the initial timeout to Volley's DefaultRetryPolicy, in milliseconds.
	 */
	int getTimeout();
}
