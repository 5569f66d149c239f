/*
 * A Runnable whose run method returns at once, doing nothing.
 */
package dalteza;

public final class NoopRunnable
        implements Runnable {

    @Override
    public void run() {
    }
}
