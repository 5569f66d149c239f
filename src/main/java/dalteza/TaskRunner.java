package dalteza;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The owner that GuardedTask runs under: its lock is held while a task executes, and a task's
 * RuntimeException goes to its error handler.
 */
public class TaskRunner {
    public final Lock lock = new ReentrantLock();
    public final ErrorHandler errorHandler;

    public TaskRunner(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public interface ErrorHandler {
        void handleException(RuntimeException e);
    }
}
