package dalteza;

import com.google.android.gms.tasks.Task;

/**
 * A continuation step with the outcome it completes, as CallRunnable runs it: the step is applied
 * to the finished call, and the outcome takes its result, its exception or the cancellation.
 */
public final class CallExecutor {
    public final Step continuation;
    public final Outcome result = new Outcome();

    public CallExecutor(Step continuation) {
        this.continuation = continuation;
    }

    public static Outcome getResult(CallExecutor executor) {
        return executor.result;
    }

    public static Step getContinuation(CallExecutor executor) {
        return executor.continuation;
    }

    public interface Step {
        Object apply(Task call) throws Exception;
    }

    public static final class Outcome {
        public boolean complete;
        public boolean canceled;
        public Object result;
        public Exception exception;

        public synchronized void setCanceled() {
            complete(null, null, true);
        }

        public synchronized void setException(Exception e) {
            complete(null, e, false);
        }

        public synchronized void setResult(Object value) {
            complete(value, null, false);
        }

        private void complete(Object value, Exception e, boolean cancel) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
        }
    }
}
