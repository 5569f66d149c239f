package dalteza;

/** The settings a RemoteResolver resolves with. */
public class eg1 {
}
