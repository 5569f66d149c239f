/*
 * Extends Chronometer so that stopping and then starting resumes from the accumulated time. stop
 * records the elapsed time in pausedTime, and start moves the base back by that amount.
 */
package dataon.decimal.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class PausableChronometer extends Chronometer {

    public long pausedTime = 0;

    public PausableChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PausableChronometer(Context context) {
        super(context);
    }

    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - getBase();
    }

    /**
     * stop sets pausedTime, so it is cleared afterwards. The fresh base makes the elapsed time
     * zero.
     */
    public void reset() {
        stop();
        setBase(SystemClock.elapsedRealtime());
        pausedTime = 0;
    }

    public long getCurrentTime() {
        return pausedTime;
    }

    public void setCurrentTime(long millis) {
            pausedTime = millis;
            // Moves the base so the elapsed time equals millis, e.g. 5000 places the base 5 s in
            // the past.
            setBase(SystemClock.elapsedRealtime() - pausedTime);
    }

    @Override
    public void start() {
        setBase(SystemClock.elapsedRealtime() - pausedTime);
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        pausedTime = SystemClock.elapsedRealtime() - getBase();

    }
}
