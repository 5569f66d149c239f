/*
 * Tracks a readable window over a byte array and lets callers narrow it. Positions are absolute
 * indices into the array, and bufferStart stays fixed at the offset. pushLimit turns a relative
 * byte count into a limit counted from bufferStart, and recomputeBufferLimit then trims
 * bufferLimit to match.
 */
package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProtoInputReader extends AbstractReader {

    /**
     * Bytes cut off by the current limit. They are added back before each recompute, so trimming
     * always starts from the full end.
     */
    public int bufferSizeAfterLimit;
    /**
     * Counted from bufferStart, and MAX_VALUE means no limit.
     */
    public int currentLimit = Integer.MAX_VALUE;
    public int bufferLimit;
    public int bufferPos;
    public int bufferStart;

    public ProtoInputReader(byte[] buf, int off, int len, boolean posticipateToReadFromInputStream) {
        super(null);
        this.bufferLimit = off + len;
        this.bufferPos = off;
        this.bufferStart = off;
    }

    public final int getTotalBytesRead() {
        return bufferPos - bufferStart;
    }

    public final int pushLimit(int byteLimit) throws InvalidUtf8Exception {
        if (byteLimit < 0) {
            throw InvalidUtf8Exception.negativeSize();
        } else {
            // With 10 bytes read and byteLimit 5, the new limit is 15. It may not pass the
            // previous limit, and the old value is returned so the caller can restore it.
            byteLimit += getTotalBytesRead();
            int oldLimit = currentLimit;
            if (byteLimit > oldLimit) {
                throw InvalidUtf8Exception.truncatedMessage();
            } else {
                currentLimit = byteLimit;
                recomputeBufferLimit();
                return oldLimit;
            }
        }
    }

    public ProtoInputReader(byte[] buf, int off, int len, boolean posticipateToReadFromInputStream, DefaultConstructorMarker marker) {
        this(buf, off, len, posticipateToReadFromInputStream);
    }

    // Hides the bytes beyond the current limit from the readable buffer.
    public final void recomputeBufferLimit() {
        bufferLimit += bufferSizeAfterLimit;
        int bufferEnd = bufferLimit;
        int bufferEnd2 = bufferStart;
        // Start 0, end 100 and limit 15 give 85 hidden bytes and bufferLimit 15.
        if (bufferEnd - bufferEnd2 > currentLimit) {
            bufferSizeAfterLimit = bufferEnd - bufferEnd2 - currentLimit;
            bufferLimit -= bufferSizeAfterLimit;
        } else {
            bufferSizeAfterLimit = 0;
        }
    }
}
