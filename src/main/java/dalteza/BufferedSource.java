/*
 * Declares a buffered byte source that is both an okio Source and an NIO ReadableByteChannel.
 * Callers read single bytes, fixed-width integers, byte arrays, ByteStrings and strings, and can
 * check for exhaustion, require or skip a byte count, search for a byte, compare a range or match
 * one of several Options. getBuffer exposes the underlying okio Buffer, and inputStream offers a
 * stream view of the same data.
 */
package dalteza;

import java.io.IOException;
import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.Sink;
import okio.Source;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    @Deprecated
    Buffer buffer();

    boolean exhausted() throws IOException;

    Buffer getBuffer();

    long readAll(Sink sink) throws IOException;

    long completeSegmentByteCount() throws IOException;

    void require(long byteCount) throws IOException;

    byte readByte() throws IOException;

    void readFully(byte[] sink) throws IOException;

    int readInt() throws IOException;

    short readShort() throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    short readShortLe() throws IOException;

    byte[] readByteArrayCount(long byteCount) throws IOException;

    byte[] readByteArray() throws IOException;

    int readIntLe() throws IOException;

    long readLongLe() throws IOException;

    String readString(Charset charset) throws IOException;

    int select(Options options) throws IOException;

    long indexOfByte(byte b) throws IOException;

    InputStream inputStream();

    void skip(long byteCount) throws IOException;

    boolean rangeEquals(long offset, ByteString bytes) throws IOException;

    String readUtf8Bytes(long byteCount) throws IOException;


    String readUtf8Line() throws IOException;
}
