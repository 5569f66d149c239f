package dalteza;

/** What a RemoteResolver resolves to. */
public class ej1 {
}
