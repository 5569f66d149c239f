/*
 * Deprecated callback that reports how a pending request ended: with a result and info, with an
 * error, or cancelled.
 */
package dalteza;

@Deprecated
public interface ResultCallback3 {
   void onSuccess(PendingRequest<?> request, Object result, ResponseInfo info);

   void onFailure(PendingRequest<?> request, Exception error);

   void onCancelled(PendingRequest<?> request);
}
