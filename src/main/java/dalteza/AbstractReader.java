package dalteza;

import java.io.InputStream;

/**
 * Base of the protocol message readers; a reader over an array has no stream.
 */
public abstract class AbstractReader {
    public final InputStream input;

    public AbstractReader(InputStream input) {
        this.input = input;
    }
}
