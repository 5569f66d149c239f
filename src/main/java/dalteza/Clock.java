package dalteza;

/** The offset, in seconds, of the server's clock from this device's, as TokenHolder reads it. */
public final class Clock {
    private static volatile int offsetSeconds;

    public static int getOffsetSeconds() {
        return offsetSeconds;
    }

    public static void setOffsetSeconds(int seconds) {
        offsetSeconds = seconds;
    }
}
