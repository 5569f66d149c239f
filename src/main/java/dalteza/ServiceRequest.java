package dalteza;

import com.dalnelix.pwc.model.Task;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

/**
 * A service whose data is rows of string maps, sent as a JSON array of objects.
 */
public class ServiceRequest extends RequestItem {

    @NotNull
    private final ArrayList<HashMap<String, String>> requestData;

    public ServiceRequest(@NotNull String serviceName, @NotNull ArrayList<HashMap<String, String>> requestData, @Nullable HashMap<String, String> extraParams) {
        super(serviceName, Task.SERVICE, extraParams);
        this.requestData = requestData;
    }

    @NotNull
    public ArrayList<HashMap<String, String>> getRequestData() {
        return requestData;
    }

    @NotNull
    @Override
    public Object getData() {
        return new JSONArray(requestData);
    }
}
