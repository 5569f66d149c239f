package dalteza;

import com.dalnelix.pwc.model.Error;
import com.dalnelix.pwc.model.Record;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * The answer to one service of a call (ResponseParser builds it): the service-level error, the
 * records, and the objects of all records' data in order. tableName, action, syncKey and source
 * are set for sync answers that ServiceResponseImpl applies to the database.
 */
public class Response2 {

    @Nullable
    private String name;
    @Nullable
    private Error error;
    @Nullable
    private ArrayList<Record> records;
    @NotNull
    private ArrayList<JSONObject> jsonList = new ArrayList<>();
    @Nullable
    private String tableName;
    @Nullable
    private String action;
    @Nullable
    private String syncKey;
    @Nullable
    private String source;

    public Response2() {
    }

    public Response2(@Nullable String name) {
        this.name = name;
    }

    /** The service name; requestId, serviceName and processId are the same value. */
    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getRequestId() {
        return name;
    }

    @Nullable
    public String getServiceName() {
        return name;
    }

    @Nullable
    public String getProcessId() {
        return name;
    }

    @Nullable
    public Error getError() {
        return error;
    }

    public void setError(@Nullable Error error) {
        this.error = error;
    }

    @Nullable
    public ArrayList<Record> getRecords() {
        return records;
    }

    public void setRecords(@Nullable ArrayList<Record> records) {
        this.records = records;
    }

    @NotNull
    public ArrayList<JSONObject> getJsonList() {
        return jsonList;
    }

    @NotNull
    public ArrayList<JSONObject> getJsonObjects() {
        return jsonList;
    }

    /** The data objects, as the sync counts read them. */
    @NotNull
    public ArrayList<JSONObject> getData() {
        return jsonList;
    }

    public void setJsonList(@NotNull ArrayList<JSONObject> jsonList) {
        this.jsonList = jsonList;
    }

    @Nullable
    public String getTableName() {
        return tableName;
    }

    public void setTableName(@Nullable String tableName) {
        this.tableName = tableName;
    }

    @Nullable
    public String getAction() {
        return action;
    }

    public void setAction(@Nullable String action) {
        this.action = action;
    }

    @Nullable
    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(@Nullable String syncKey) {
        this.syncKey = syncKey;
    }

    @Nullable
    public String getSource() {
        return source;
    }

    public void setSource(@Nullable String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "Response2(" + name + ", error=" + (error != null ? error.getMessage() : null) + ", " + jsonList + ")";
    }
}
