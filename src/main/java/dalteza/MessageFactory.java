package dalteza;

/**
 * Creates the message description of the message types it supports.
 */
public interface MessageFactory {
    boolean supports(Class<?> type);

    Message create(Class<?> type);
}
