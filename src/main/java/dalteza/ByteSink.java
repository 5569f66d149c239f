/*
 * Abstract destination that accepts a slice of a byte array and reports failure as an IOException.
 */
package dalteza;

import java.io.IOException;

public abstract class ByteSink {
   public abstract void write(byte[] buffer, int offset, int length) throws IOException;
}
