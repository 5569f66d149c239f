package dalteza;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of one printer packet: single command bytes and whole blocks, in order.
 */
public class PacketWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(byte b) {
        out.write(b);
    }

    public void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public byte[] build() {
        return out.toByteArray();
    }
}
