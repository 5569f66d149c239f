package dalteza;

import com.dalnelix.pwc.model.SyncTableBO;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An outbound sync call: the flagged rows of one table sent to its process; the answer's rows
 * are written back to that table (ServiceResponseImpl).
 */
public final class SyncRequest extends ServiceRequest {

    @Nullable
    private SyncTableBO syncTable;

    public SyncRequest(@NotNull String processName, @NotNull ArrayList<HashMap<String, String>> requestData, @Nullable HashMap<String, String> requestParams) {
        super(processName, requestData, requestParams);
    }

    @NotNull
    public String getProcessName() {
        return getName();
    }

    @Nullable
    public HashMap<String, String> getRequestParams() {
        return getExtraParams();
    }

    @Nullable
    public SyncTableBO getSyncTable() {
        return syncTable;
    }

    public void setSyncTable(@Nullable SyncTableBO syncTable) {
        this.syncTable = syncTable;
    }
}
