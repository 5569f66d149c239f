package dalteza;

/**
 * A protocol message.
 */
public interface ProtoMessage {
}
