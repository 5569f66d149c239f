package dalteza;

/** Options that a ConnectionParams is given. */
public class ConnectionOptions {
}
