package dalteza;

import java.io.IOException;

/**
 * Reads the fields of a protocol message one tag at a time.
 */
public interface FieldReader {
    int getTag();

    int getFieldNumber() throws IOException;

    long readVarint64() throws IOException;

    long readFixed64() throws IOException;

    int readFixed32() throws IOException;

    ByteData readBytes() throws IOException;
}
