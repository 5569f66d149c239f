/*
 * Holds one connection so that running it later passes that connection to the static
 * Connection.release.
 */
package dalteza;

public final class ReleaseRunnable implements Runnable {
   public final ConnectionManager.Connection connection;

   public ReleaseRunnable(final ConnectionManager.Connection connection) {
      this.connection = connection;
   }

   @Override
   public final void run() {
      ConnectionManager.Connection.release(this.connection);
   }
}
