/*
 * Runs a continuation on a finished task and reports the outcome to the executor's result as
 * canceled, failed or completed. Cancellation is checked before the continuation runs. Failures
 * wrapped in RuntimeExecutionException are unwrapped first.
 */
package dalteza;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.RuntimeExecutionException;


public final class CallRunnable implements Runnable {

    public final CallExecutor executor;
    public final Task call;

    public CallRunnable(CallExecutor executor, Task call) {
        this.executor = executor;
        this.call = call;
    }

    @Override
    public final void run() {
        // A canceled task never reaches the continuation.
        if (call.isCanceled()) {
            CallExecutor.getResult(executor).setCanceled();
            return;
        }

        Object result = null;
        try {
            result = CallExecutor.getContinuation(executor).apply(call);
        } catch (RuntimeExecutionException e) {
            // The cause is reported when it is an Exception, so callers see the task's own
            // failure. An Error cause or a null cause leaves the wrapper as the reported
            // exception.
            if (e.getCause() instanceof Exception) {
                CallExecutor.getResult(executor).setException((Exception) e.getCause());
                return;
            } else {
                CallExecutor.getResult(executor).setException(e);
                return;
            }
        } catch (Exception e) {
            CallExecutor.getResult(executor).setException(e);
            return;
        }

        // Reached only when apply returned normally, and a null result is passed on as is.
        CallExecutor.getResult(executor).setResult(result);
    }
}
