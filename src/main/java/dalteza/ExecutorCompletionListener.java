/*
 * Forwards a successful task completion to an executor. onComplete drops failed tasks, then reads
 * the callback under the lock and returns if it has been cleared. Otherwise it queues a
 * CompletionRunnable built from this listener on the executor. The static getters give outside
 * code the same lock and callback.
 */
package dalteza;

import com.google.android.gms.tasks.Task;


import java.util.concurrent.Executor;

/**
 * A completion listener that runs its callback on the specified executor
 * when the task succeeds.
 */
public final class ExecutorCompletionListener<TResult> implements CompletionListener<TResult>{
	
	public final Object lock = new Object();
    public CompletionCallback listener;
    public final Executor executor;

    public ExecutorCompletionListener(Executor executor, CompletionCallback listener) {
        this.executor = executor;
        this.listener = listener;
    }

	@Override
	public final void onComplete(Task task) {
		
		
        if (!task.isSuccessful()) {
            return;
        }
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }
        executor.execute(new CompletionRunnable(this));
	}
	
	public static Object getLock(ExecutorCompletionListener executorCompletionListener) {
        return executorCompletionListener.lock;
    }

    public static CompletionCallback getListener(ExecutorCompletionListener executorCompletionListener) {
        return executorCompletionListener.listener;
    }
    
}
