package dalteza;

public abstract class AbstractMessage implements ProtoMessage {

  public AbstractMessage() {
  }

  // Used by synthetic accessors
  public AbstractMessage(MessageConstructorToken token) {
    this();
  }
}
