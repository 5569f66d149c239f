/*
 * Callback that also exposes a name through getName.
 */
package dalteza;

public interface NamedCallback extends Callback {
    String getName();
}
