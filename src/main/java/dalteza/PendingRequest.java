package dalteza;

/** A request whose outcome a ResultCallback3 is told. */
public class PendingRequest<T> {
}
