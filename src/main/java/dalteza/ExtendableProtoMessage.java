package dalteza;

/**
 * A protocol message that extensions can extend.
 */
public interface ExtendableProtoMessage extends ProtoMessage {
}
