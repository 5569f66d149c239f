/*
 * Three boolean states for implementers to report: enabled, ready and closed.
 */
package dalteza;

public interface StateFlags {

    boolean isEnabled();

    boolean isReady();

    boolean isClosed();
}
