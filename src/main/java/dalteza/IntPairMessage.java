/*
 * A protobuf-nano message with two optional int32 values, fields 1 and 2, plus any extension
 * fields the base class keeps. A null field is neither written nor counted in the size, and
 * mergeFrom sets a field only when its tag appears.
 */
package dalteza;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import java.io.IOException;

public final class IntPairMessage extends ExtendableMessage<IntPairMessage> {

  /**
   * Shared empty array, created once under the library's lazy-init lock; volatile so the double
   * check sees a fully built array.
   */
  public static volatile IntPairMessage[] emptyInstances;
  public static IntPairMessage[] emptyArray() {
    // Lazily initializes the empty array
    if (emptyInstances == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (emptyInstances == null) {
          emptyInstances = new IntPairMessage[0];
        }
      }
    }
    return emptyInstances;
  }

  public Integer firstValue = null;
  public Integer secondValue = null;

  public IntPairMessage() {
    // -1 marks the size as not yet computed.
    cachedSize = -1;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

    if (this.firstValue != null) {
      output.writeInt32(1, this.firstValue);
    }

    if (this.secondValue != null) {
      output.writeInt32(2, this.secondValue);
    }

    super.writeTo(output);

  }

  /**
   * Computes this message's serialized size.
   * @return size
   */
  @Override
  public final int getSerializedSize() {
    int size = super.getSerializedSize();

    if (this.firstValue != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.firstValue);
    }

    if (this.secondValue != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, this.secondValue);
    }

    return size;
  }

  /**
   * Merge raw serialized bytes into this message, returning 'this'.
   * @param input input raw data
   * @return this
   * @throws IOException unable to process this data
   */
  @Override
  public final ProtoMessage mergeFrom(CodedInputByteBufferNano input)
      throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          // Done.
          return this;
        // Tag 8 is field 1 with the varint wire type, (1 << 3) | 0; tag 16 is field 2 built the
        // same way.
        case 8: {
          this.firstValue = input.readInt32();
          break;
        }
        case 16: {
          this.secondValue = input.readInt32();
          break;
        }
        default: {
          // Unknown tags go to the extension parser; when it returns false, parsing stops.
          if (!super.parseExtensionField(input, tag)) {
            // Done.
            return this;
          }
          break;
        }
      }
    }

  }

}
