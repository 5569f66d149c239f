package dalteza;

import android.content.Context;

import com.dalnelix.pwc.model.NetResponse;

import org.jetbrains.annotations.NotNull;

/**
 * A transport that sends a ServiceRequest2 and reports to its listener (CallServerVolley).
 */
public abstract class ServerCaller {

    @NotNull
    private final Context context;
    @NotNull
    private final NetworkCallback<? super NetResponse, ? super String, ? super String> listener;

    public ServerCaller(@NotNull Context context, @NotNull NetworkCallback<? super NetResponse, ? super String, ? super String> listener) {
        this.context = context;
        this.listener = listener;
    }

    @NotNull
    public Context getContext() {
        return context;
    }

    @NotNull
    public NetworkCallback<? super NetResponse, ? super String, ? super String> getListener() {
        return listener;
    }

    public abstract void send(@NotNull ServiceRequest2 serviceRequest);
}
