/*
 * Pairs an intent with a TaskCompletionSource: callers wait on getTask until complete or
 * onServiceTimeout resolves it with a null result.
 */
package dalteza;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ServiceIntentTask {
    public final Intent intent;
    public final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();

    public ServiceIntentTask(Intent intent) {
        this.intent = intent;
    }

    public final Task<Void> getTask() {
        return this.completionSource.getTask();
    }

    public final void complete() {
        // setResult throws IllegalStateException if the task is already done, so complete, whether
        // called directly or through onServiceTimeout, may run only once per instance.
        this.completionSource.setResult(null);
    }

    public final void onServiceTimeout() {
        String intentAction = this.intent.getAction();
        // 61 is the combined length of the two fixed text pieces, 41 and 20 characters.
        StringBuilder stringBuilder = new StringBuilder((61 + String.valueOf(intentAction).length()));
        stringBuilder.append("Service took too long to process intent: ");
        stringBuilder.append(intentAction);
        stringBuilder.append(" App may get closed.");
        stringBuilder.toString();
        complete();
    }
}
