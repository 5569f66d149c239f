package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base of the protocol message readers.
 */
public abstract class AbstractReader {

    // Used by synthetic accessors
    public AbstractReader(DefaultConstructorMarker marker) {
    }
}
