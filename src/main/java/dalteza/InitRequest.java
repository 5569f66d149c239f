package dalteza;

import com.dalnelix.pwc.model.InitParams;
import com.dalnelix.pwc.model.Task;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

/**
 * The INIT task: carries the init params; PWCClinentImpl registers and loads the configuration
 * from them rather than sending this item itself.
 */
public final class InitRequest extends RequestItem {

    @NotNull
    private final InitParams initParams;

    public InitRequest(@NotNull Task task, @NotNull InitParams initParams, @Nullable HashMap<String, String> extraParams) {
        super("INIT", task, extraParams);
        this.initParams = initParams;
    }

    @NotNull
    public InitParams getInitParams() {
        return initParams;
    }

    @NotNull
    @Override
    public Object getData() {
        return new JSONArray();
    }
}
