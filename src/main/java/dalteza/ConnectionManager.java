package dalteza;

/** Connections that ApiTask executes on; ReleaseRunnable releases one. */
public final class ConnectionManager {
    public static class Connection<O> {
        public volatile boolean released;

        public static void release(Connection<?> connection) {
            connection.released = true;
        }
    }
}
