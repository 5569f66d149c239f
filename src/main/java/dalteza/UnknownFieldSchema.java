/*
 * Reads one protobuf field that has no known definition and stores it by wire type into a builder
 * of type B; buildMessage turns a builder into the finished unknown-field set T. Subclasses supply
 * the storage, merging, sizing, writing and attach/detach to messages; mergeFieldFrom is the only
 * concrete logic and recurses for groups.
 */
package dalteza;

import java.io.IOException;

public abstract class UnknownFieldSchema<T, B> {

  /**
   * Returns true once a field is stored, and false on an end-group tag, which tells an enclosing
   * group loop to stop.
   */
  public final boolean mergeFieldFrom(B unknownFields, FieldReader reader) throws IOException {
    final int tag = reader.getTag();
    final int fieldNumber = tag >>> 3;
    // the low three bits of the tag hold the wire type
    switch (tag & 7) {
      case 0: // varint
        addVarintField(unknownFields, fieldNumber, reader.readVarint64());
        return true;
      case 1: // fixed 64 bit
        addFixed64Field(unknownFields, fieldNumber, reader.readFixed64());
        return true;
      case 2: // length delimited
        addLengthDelimitedField(unknownFields, fieldNumber, reader.readBytes());
        return true;
      case 3: // start group
        final B subFields = newBuilder();
        // Shift binds before |, so field 2 expects tag 20 (2 << 3 = 16, plus wire type 4).
        final int endGroupTag = 4 | fieldNumber << 3;
        // Nested fields go into their own builder until the reader reports field number
        // Integer.MAX_VALUE or a call returns false on an end-group tag.
        while (reader.getFieldNumber() != Integer.MAX_VALUE && mergeFieldFrom(subFields, reader)) {}
        // Stopping on Integer.MAX_VALUE, or on an end group for a different field number, throws
        // here.
        if (endGroupTag != reader.getTag()) {
          throw InvalidUtf8Exception.invalidEndTag();
        }
        addGroupField(unknownFields, fieldNumber, buildMessage(subFields));
        return true;
      case 4: // end group
        return false;
      case 5: // fixed 32 bit
        addFixed32Field(unknownFields, fieldNumber, reader.readFixed32());
        return true;
      default:
        // Wire types 6 and 7 are undefined in the protobuf encoding.
        throw InvalidUtf8Exception.invalidWireType();
    }
  }

  public abstract B newBuilder();

  public abstract void makeImmutable(Object message);

  /**
   * Each add method stores one decoded value under its field number; mergeFieldFrom picks which
   * one from the wire type.
   */
  public abstract void addVarintField(B fields, int number, long value);

  public abstract void addFixed32Field(B fields, int number, int value);

  public abstract void addFixed64Field(B fields, int number, long value);

  public abstract void addLengthDelimitedField(B fields, int number, ByteData bytes);

  public abstract void addGroupField(B fields, int number, T subFieldsMessage);

  public abstract T buildMessage(B fields);

  public abstract T merge(T message, T extraMessage);

  public abstract void setToBuilder(Object message, T unknownFields);

  public abstract void setBuilder(Object message, B builder);

  public abstract B getBuilderFromMessage(Object message);

  public abstract T buildFrom(Object message);

  public abstract int getSerializedSize(T unknowns);

  public abstract int getSerializedSizeAsMessageSet(T unknowns);

  public abstract void writeTo(T unknowns, FieldWriter writer) throws IOException;

  public abstract void writeAsMessageSetTo(T unknowns, FieldWriter writer) throws IOException;

  public abstract boolean mergeMessageSetItem(FieldReader reader);
}
