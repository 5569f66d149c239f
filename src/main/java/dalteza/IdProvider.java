/*
 * Interface with one method, count, returning an int for implementers to supply.
 */
package dalteza;

public interface IdProvider {
    int count();
}
