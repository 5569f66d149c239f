package dalteza;

import com.google.android.gms.tasks.Task;

/** Told when a task completes. */
public interface CompletionListener<TResult> {
    void onComplete(Task<TResult> task);
}
