/*
 * Declares an empty marker interface with no methods.
 */
package dalteza;

public interface IntListMarker{

}
