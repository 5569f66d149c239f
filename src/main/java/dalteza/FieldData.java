package dalteza;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The occurrences of one field number, kept as read so they are written back unchanged.
 */
public final class FieldData implements Cloneable {
    public final List<UnknownFieldData> unknownFields = new ArrayList<>();

    public void addUnknownField(UnknownFieldData field) {
        unknownFields.add(field);
    }

    public int computeSerializedSize() {
        int size = 0;
        for (UnknownFieldData field : unknownFields) {
            size += field.computeSerializedSize();
        }
        return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        for (UnknownFieldData field : unknownFields) {
            field.writeTo(output);
        }
    }

    @Override
    public FieldData clone() {
        FieldData copy = new FieldData();
        copy.unknownFields.addAll(unknownFields);
        return copy;
    }
}
