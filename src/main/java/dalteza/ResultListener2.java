/*
 * Callback contract that receives one result of the generic type.
 */
package dalteza;

public interface ResultListener2<TResult> {
    public void onResult(TResult result);
}
