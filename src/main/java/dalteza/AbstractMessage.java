/*
 * Abstract ProtoMessage base whose DefaultConstructorMarker constructor simply delegates to the
 * no-argument constructor.
 */
package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractMessage implements ProtoMessage {

  public AbstractMessage() {
  }

  // Used by synthetic accessors
  public AbstractMessage(DefaultConstructorMarker token) {
    this();
  }
}
