package dalteza;

/** Bytes held as they were given (ParcelableTokenData's session). */
public final class SessionImpl extends BaseByteArray {
    private final byte[] bytes;

    public SessionImpl(byte[] bytes) {
        super(bytes);
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
