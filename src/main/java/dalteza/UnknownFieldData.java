package dalteza;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import java.io.IOException;

/**
 * One field occurrence as read: its tag and the bytes that followed the tag.
 */
public final class UnknownFieldData {
    public final int tag;
    public final byte[] bytes;

    public UnknownFieldData(int tag, byte[] bytes) {
        this.tag = tag;
        this.bytes = bytes;
    }

    public int computeSerializedSize() {
        return CodedOutputByteBufferNano.computeRawVarint32Size(tag) + bytes.length;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeRawVarint32(tag);
        output.writeRawBytes(bytes);
    }
}
