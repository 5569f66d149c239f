package dalteza;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import java.io.IOException;

/**
 * Base of the nano protocol messages: writeTo writes the fields, getSerializedSize sizes them,
 * mergeFrom reads them, and copyMessage makes a field-by-field copy.
 */
public abstract class Message2 implements ProtoMessage, Cloneable {
    public volatile int cachedSize = -1;

    public abstract void writeTo(CodedOutputByteBufferNano output) throws IOException;

    public abstract int getSerializedSize();

    public abstract ProtoMessage mergeFrom(CodedInputByteBufferNano input) throws IOException;

    public Message2 copyMessage() throws CloneNotSupportedException {
        return (Message2) super.clone();
    }
}
