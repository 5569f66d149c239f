package dalteza;

/** How long a token must still be valid to count as fresh: five minutes. */
public final class Threshold {
    public static long getFreshnessMillis() {
        return 5 * 60 * 1000L;
    }
}
