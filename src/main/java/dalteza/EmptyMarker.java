/*
 * Declares a final class with no fields, methods or state.
 */
package dalteza;

public final class EmptyMarker {
}
