package dalteza;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import okhttp3.MediaType;
import okhttp3.internal.Util;
import java.nio.charset.Charset;

/**
 * Body of a response. Most callers need only the convenience methods, such as
 * {@link #string} and {@link #bytes}. The raw data is available through
 * {@link #source()}.
 */
public abstract class ResponseBody implements Closeable {
    /** Returns the content type, or null if it is not known. */
    public abstract MediaType contentType();

    /**
     * Returns the number of bytes that {@link #source} will return, or -1 if
     * that count is not known.
     */
    public abstract long contentLength() throws IOException;

    /** Source of the HTTP body data. */
    public abstract BufferedSource source() throws IOException;


    /**
     * Returns the response as a byte array.
     *
     * <p>This method buffers the entire response body in memory at once. If the response may be
     * very large, consider using {@link #source()} instead.
     */
    public final byte[] bytes() throws IOException {
        long contentLength = contentLength();
        if (contentLength > Integer.MAX_VALUE) {
            throw new IOException("Cannot buffer entire body for content length: " + contentLength);
        }

        BufferedSource source = source();
        byte[] bytes;
        try 
        {
        	bytes = source.readByteArray();
        }
        finally 
        {
            Util.closeQuietly(source);
        }
        if (contentLength != -1 && contentLength != bytes.length) 
        {
            throw new IOException("Content-Length and stream length disagree");
        }
        return bytes;
    }


    /**
     * Returns the response as a string decoded with the charset of the content type. If there is
     * no content type or it lacks a charset, UTF-8 will be used.
     *
     * <p>This method buffers the entire response body in memory at once. If the response may be very
     * large, consider using {@link #source()} instead.
     */
    public final String string() throws IOException 
    {
        return new String(bytes(), charset().name());
    }

    /** Returns the charset of the content type, or UTF-8 if none is specified. */
    public final Charset charset() {
        MediaType contentType = contentType();
        return contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
    }
    
    @Override 
    public void close() throws IOException {
        source().close();
    }
}
