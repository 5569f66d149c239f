/*
 * A mutable, serializable holder for one long, whose toString prints just the number.
 */
package dalteza;

import java.io.Serializable;

public final class LongHolder implements Serializable {

    public long value;

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
