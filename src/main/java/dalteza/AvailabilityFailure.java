package dalteza;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiKey;

import java.util.Map;

/** The failure of an availability check: the connection result of each API's key. */
public class AvailabilityFailure extends Exception {
    private final Map<ApiKey<?>, ConnectionResult> results;

    public AvailabilityFailure(Map<ApiKey<?>, ConnectionResult> results) {
        super("Some APIs are not available");
        this.results = results;
    }

    public ConnectionResult getResult(GoogleApi<?> api) {
        return results.get(api.getApiKey());
    }

    public Map<ApiKey<?>, ConnectionResult> getResults() {
        return results;
    }
}
