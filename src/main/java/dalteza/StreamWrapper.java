/*
 * Maps an OutputStream to another OutputStream and supplies a String name.
 */
package dalteza;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWrapper {
  public OutputStream wrap(OutputStream output) throws IOException;

  public String getName();
}
