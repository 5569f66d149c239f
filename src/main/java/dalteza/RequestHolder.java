/*
 * Pairs an ApiKey with a TaskCompletionSource for a Boolean result; with no constructor or
 * setters, both public fields stay null until assigned directly.
 */
package dalteza;

import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestHolder {
    public ApiKey<?> request;
    public TaskCompletionSource<Boolean> flag;

    public final TaskCompletionSource<Boolean> getFlag() {
        return this.flag;
    }

    public final ApiKey<?> getRequest() {
        return this.request;
    }
}
