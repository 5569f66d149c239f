/*
 * Queues at most one shown and one waiting timed message, each tied to a caller's Callback, and
 * dismisses the shown one when its delay runs out on the main thread. show restarts the current
 * record's timer, or updates or replaces the waiting record and then asks the current one to
 * dismiss; the waiting record is shown only once dismiss is called for the current callback.
 * showNext does not start a timer, so a newly shown record times out only after restoreTimeout or
 * resume schedules it. Callbacks are held weakly, and a record whose callback was collected is
 * dropped instead of shown.
 */
package dalteza;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TimedMessageManager {

    /**
     * Non-positive durations are codes: -2 means no timeout, -1 the short 1500 ms delay, and any
     * other non-positive value 2750 ms; positive values are milliseconds.
     */
    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;

    /**
     * Passed to onDismiss: 2 when the timer fires, 4 when a newer message displaces the shown one.
     */
    private static final int DISMISS_EVENT_TIMEOUT = 2;
    private static final int DISMISS_EVENT_CONSECUTIVE = 4;

    private static final int MSG_TIMEOUT = 0;

    public static TimedMessageManager instance;

    public static TimedMessageManager getInstance() {
        if (instance == null) {
            instance = new TimedMessageManager();
        }
        return instance;
    }

    public final Object lock;
    /**
     * Bound to the main looper, so onTimeout and the onDismiss it triggers run on the main thread.
     */
    public final Handler handler;

    /**
     * current is the shown record and next the waiting one; either may be null, and each state
     * change happens while holding lock.
     */
    public TimedMessage current;
    public TimedMessage next;

    public TimedMessageManager() {
        lock = new Object();
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        onTimeout((TimedMessage) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Example: while A is shown, show(d, B) makes B the waiting record and calls A's onDismiss(4);
     * B appears only after dismiss(A).
     */
    public void show(int duration, Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // We can update the duration
                current.durationMs = duration;

                // Restart the timeout with the new duration
                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            } else if (isNext(callback)) {
                next.durationMs = duration;
            } else {
                // Else, we need to create a new record and queue it
                next = new TimedMessage(duration, callback);
            }

            // If A's callback has been collected, dismissRecord returns false, so the code below
            // drops A and shows B at once.
            if (current != null && dismissRecord(current, DISMISS_EVENT_CONSECUTIVE)) {
                // If we currently have a record, try and ask it to dismiss.
                // Return to don't reset current to null
                return;
            }

            // Clear current
            current = null;
            // Show the queued record
            showNext();
        }
    }

    public final boolean isNext(Callback callback) {
        return next != null && next.matches(callback);
    }

    /**
     * Only the shown callback counts here; calling this for the waiting callback leaves the queue
     * unchanged.
     */
    public void dismiss(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // The current record is gone; show the queued one if there is one
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * Starts the timer for the shown record, which showNext does not do on its own.
     */
    public void restoreTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    /**
     * Removing the handler messages is what stops the timeout; the remaining time is not recorded.
     */
    public void pause(Callback callback) {
        synchronized (lock) {
            // Check to make sure we're the record for the callback and check to make sure we're
            // not already paused
            if (isCurrent(callback) && !current.paused) {
                current.paused = true;
                // Cancel the pending timeout
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    public void resume(Callback callback) {
        synchronized (lock) {
            // Check to make sure we're the record for the callback and check to make sure we're
            // not already resumed
            if (isCurrent(callback) && current.paused) {
                current.paused = false;
                // Schedules a fresh full-length delay, not the time that was left when the record
                // was paused.
                scheduleTimeout(current);
            }
        }
    }

    public final boolean isCurrent(Callback callback) {
        return current != null && current.matches(callback);
    }

    /**
     * Every shown caller holds lock when calling this.
     */
    public final void scheduleTimeout(TimedMessage r) {
        if (r.durationMs == LENGTH_INDEFINITE) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        }

        int durationMs;
        // Example: a duration of 3000 waits 3000 ms, -1 waits 1500 ms, and 0 or -3 waits 2750 ms.
        if (r.durationMs > 0) {
            durationMs = r.durationMs;
        } else if (r.durationMs == LENGTH_SHORT) {
            durationMs = 1500;
        } else {
            durationMs = 2750;
        }

        // The record object is the message token, so this removes any earlier timeout for the same
        // record and only one stays pending.
        handler.removeCallbacksAndMessages(r);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, r), durationMs);
    }

    /**
     * Only notifies the callback; the record stays as current or next until dismiss clears it.
     */
    public void dismissNow(Callback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                dismissRecord(current, event);
            } else if (isNext(callback)) {
                dismissRecord(next, event);
            }
        }
    }

    public boolean isShowing(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * Caller holds lock. If the waiting callback was collected, both slots end up null and nothing
     * is shown.
     */
    public final void showNext() {
        if (next != null) {
            current = next;
            next = null;

            final Callback callback = current.callbackRef.get();
            if (callback != null) {
                callback.onShow();
            } else {
                current = null;
            }
        }
    }

    /**
     * Returns false without touching the handler when the callback was collected, which show takes
     * as leave to replace the record.
     */
    public final boolean dismissRecord(TimedMessage r, int event) {
        final Callback callback = r.callbackRef.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(r);
            callback.onDismiss(event);
            return true;
        }

        return false;
    }

    public void onTimeout(TimedMessage r) {
        synchronized (lock) {
            // A timeout for a record that is neither current nor waiting, such as one replaced
            // just before its message ran, is ignored.
            if (current == r || next == r) {
                dismissRecord(r, DISMISS_EVENT_TIMEOUT);
            }
        }
    }

    public interface Callback {
        void onShow();
        void onDismiss(int event);
    }

    public static class TimedMessage {
        public boolean paused;
        /**
         * Held weakly so this record does not keep the callback reachable.
         */
        public final WeakReference<Callback> callbackRef;
        public int durationMs;

        public TimedMessage(int durationMs, Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.durationMs = durationMs;
        }

        /**
         * Compares by identity; a null argument never matches, even after the referent has been
         * cleared.
         */
        public boolean matches(Callback callback) {
            return callback != null && callbackRef.get() == callback;
        }
    }
}
