/*
 * Captures an exception's class name, localized message and a stack trace trimmed by the given
 * strategy. It then recurses into the cause chain, so each ExceptionInfo links to one built from
 * the next cause, and the chain ends with null.
 */
package dalteza;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

/** Stores information about a single exception and its causes. */
public class ExceptionInfo {
    public final String className;
    public final String message;
    public final ExceptionInfo cause;
    public final StackTraceElement[] stackTrace;

    public ExceptionInfo(Throwable t, StackTraceTrimmingStrategy stackTraceMapper) {
        this.message = t.getLocalizedMessage();
        this.className = t.getClass().getName();
        this.stackTrace = stackTraceMapper.getTrimmedStackTrace(t.getStackTrace());
        Throwable cause = t.getCause();
        this.cause = cause != null ? new ExceptionInfo(cause, stackTraceMapper) : null;
    }
}
