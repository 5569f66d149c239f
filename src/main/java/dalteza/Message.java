package dalteza;

/**
 * The description of a message type that a MessageFactory creates.
 */
public interface Message {
}
