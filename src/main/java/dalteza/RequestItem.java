package dalteza;

import com.dalnelix.pwc.model.CallingType;
import com.dalnelix.pwc.model.RequestProcessor;
import com.dalnelix.pwc.model.Task;

import java.io.Serializable;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One service of a call to the server: its name, its data (a JSON array) and how it is sent.
 * Encrypted both ways (ER_ER) unless set otherwise. Serializable, so a session dialog can send it again.
 */
public abstract class RequestItem implements Serializable {

    @NotNull
    private final String name;
    @NotNull
    private Task task;
    @NotNull
    private CallingType callingType = CallingType.ER_ER;
    @NotNull
    private RequestPriorityLevel priority = RequestPriorityLevel.NORMAL;
    /** Volley timeout in milliseconds. */
    private int timeout = 30000;
    @NotNull
    private RequestProcessor requestProcessor = RequestProcessor.OLTP;
    @Nullable
    private HashMap<String, String> extraParams;
    @Nullable
    private String requestUrl;
    @NotNull
    private final HashMap<String, String> headerParams = new HashMap<>();
    private boolean systemRequest;
    private boolean authentication;
    private boolean byPassed;

    protected RequestItem(@NotNull String name, @NotNull Task task, @Nullable HashMap<String, String> extraParams) {
        this.name = name;
        this.task = task;
        this.extraParams = extraParams;
    }

    /** The value of this service in the body's "services" object. */
    @NotNull
    public abstract Object getData();

    @NotNull
    public String getName() {
        return name;
    }

    /** Responses name the service they answer. */
    @NotNull
    public String getRequestId() {
        return name;
    }

    /** "AUTH" for a login, else the service name (REGISTERAPP, LOGOUT, ...). */
    @NotNull
    public String getRequestType() {
        return authentication ? "AUTH" : name;
    }

    // The parts of the key under which AppContainer.groupRequests batches requests together.
    @NotNull
    public Task requestType() {
        return task;
    }

    // REGISTERAPP, AUTH and LOGOUT go out through their own request classes, never batched with others.
    @NotNull
    public String serviceName() {
        String type = getRequestType();
        return type.equals("REGISTERAPP") || type.equals("AUTH") || type.equals("LOGOUT") ? type : "";
    }

    @NotNull
    public HashMap<String, String> headers() {
        return headerParams;
    }

    @NotNull
    public String endpoint() {
        return requestUrl != null ? requestUrl : "";
    }

    @NotNull
    public CallingType authType() {
        return callingType;
    }

    @NotNull
    public Task getTask() {
        return task;
    }

    public void setTask(@NotNull Task task) {
        this.task = task;
    }

    @NotNull
    public CallingType getCallingType() {
        return callingType;
    }

    public void setCallingType(@NotNull CallingType callingType) {
        this.callingType = callingType;
    }

    @NotNull
    public RequestPriorityLevel getPriority() {
        return priority;
    }

    public void setPriority(@NotNull RequestPriorityLevel priority) {
        this.priority = priority;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @NotNull
    public RequestProcessor getRequestProcessor() {
        return requestProcessor;
    }

    @NotNull
    public RequestProcessor getProcessor() {
        return requestProcessor;
    }

    public void setRequestProcessor(@NotNull RequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
    }

    @Nullable
    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    @Nullable
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(@Nullable String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @NotNull
    public HashMap<String, String> getHeaderParams() {
        return headerParams;
    }

    /** An interface parameter of this call, e.g. isforcelogin: Y after a 621. */
    public void addParameter(@NotNull String key, @NotNull String value) {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put(key, value);
    }

    public boolean isSystemRequest() {
        return systemRequest;
    }

    public void setSystemRequest(boolean systemRequest) {
        this.systemRequest = systemRequest;
    }

    public boolean isAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
        if (authentication) {
            this.task = Task.AUTHENTICATE;
        }
    }

    public boolean isByPassed() {
        return byPassed;
    }

    public void setByPassed(boolean byPassed) {
        this.byPassed = byPassed;
    }
}
