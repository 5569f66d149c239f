package dalteza;

import com.dalnelix.pwc.model.Task;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A service whose data is given as a JSON array.
 */
public class JsonRequest extends RequestItem {

    // Kept as text: JSONArray is not Serializable.
    @NotNull
    private final String data;

    public JsonRequest(@NotNull String serviceName, @NotNull JSONArray data, @Nullable HashMap<String, String> extraParams) {
        super(serviceName, Task.SERVICE, extraParams);
        this.data = data.toString();
    }

    public JsonRequest(@NotNull String serviceName, @NotNull JSONArray data) {
        this(serviceName, data, null);
    }

    // Kotlin's default-argument form (bit 4: no extra params), as Java callers name it.
    public JsonRequest(@NotNull String serviceName, @NotNull JSONArray data, @Nullable HashMap<String, String> extraParams, int mask, Object marker) {
        this(serviceName, data, (mask & 4) != 0 ? null : extraParams);
    }

    @NotNull
    @Override
    public Object getData() {
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
