/*
 * IOException carrying the okhttp HTTP/2 ErrorCode that reset a stream.
 */
package dalteza;

import java.io.IOException;
import okhttp3.internal.http2.ErrorCode;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        // The code is embedded in the message, e.g. "stream was reset: CANCEL".
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
