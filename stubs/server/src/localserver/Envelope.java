// Stand-in for the app's server (stubs/server): the shape of its answers.
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One service's answer, and the JSON shape in which all answers of a call go back to the
 * client.
 */
final class Envelope {
    /** One service's answer: its rows, or an error; inbound sync answers name a table and action. */
    static final class Result {
        final List<Map<String, Object>> rows = new ArrayList<>();
        String errorCode;
        String errorMessage;
        String tableName;
        String action;
        String syncKey;

        static Result of(List<Map<String, Object>> rows) {
            Result r = new Result();
            r.rows.addAll(rows);
            return r;
        }

        static Result error(String code, String message) {
            Result r = new Result();
            r.errorCode = code;
            r.errorMessage = message;
            return r;
        }
    }

    private Envelope() {
    }

    /**
     * {"services": {name: {"error": null | {...}, "records": [{"data": [...], "error": null,
     * "primaryKey": ...}]}}}; inbound sync answers also carry source, tableName, action, syncKey.
     */
    static Map<String, Object> of(Map<String, Object> results) {
        Map<String, Object> services = new LinkedHashMap<>();
        results.forEach((name, value) -> services.put(name, service((Result) value)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("services", services);
        return out;
    }

    private static Map<String, Object> service(Result r) {
        Map<String, Object> s = new LinkedHashMap<>();
        Map<String, Object> error = null;
        if (r.errorMessage != null) {
            error = new LinkedHashMap<>();
            error.put("message", r.errorMessage);
            error.put("code", r.errorCode);
            error.put("type", "E");
            error.put("details", r.errorMessage);
        }
        s.put("error", error);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("data", r.rows);
        record.put("error", null);
        record.put("primaryKey", r.syncKey);
        s.put("records", List.of(record));
        if (r.tableName != null) {
            s.put("source", "PWC");
            s.put("tableName", r.tableName);
            s.put("action", r.action);
            s.put("syncKey", r.syncKey);
        }
        return s;
    }
}
