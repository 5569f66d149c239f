/*
 * Callback pair: onResult delivers an item, flag and info; onFailure delivers the exception.
 */
package dalteza;

public interface ResultListener {
    void onResult(ResultItem result, boolean flag, ResultInfo info);
    void onFailure(Exception exception);
}
