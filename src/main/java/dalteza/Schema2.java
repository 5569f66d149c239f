package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Operations on the list fields of a message, addressed by the field's memory offset.
 */
public abstract class Schema2 {

    // Used by synthetic accessors
    public Schema2(DefaultConstructorMarker marker) {
    }

    public abstract void makeImmutable(Object message, long offset);

    public abstract <E> void mergeLists(Object msg, Object otherMsg, long offset);
}
