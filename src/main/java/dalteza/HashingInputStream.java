package dalteza;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class HashingInputStream extends DigestInputStream {


    public HashingInputStream(InputStream in, MessageDigest digest) {
        super(in, digest);
    }

    // Skips by reading, so that skipped bytes are still fed to the digest
    @Override
    public final long skip(long n) throws IOException {
        if (n <= 0) {
            return n;
        }

        // The buffer is capped at 2048 bytes. For example, skip(5000) reads 2048, 2048, then 904
        // bytes.
        byte[] buf = new byte[(int) Math.min(n, 2048)];
        long toSkip = n;
        while (toSkip > 0) {
            int read = read(buf, 0, (int) Math.min(toSkip, buf.length));
            if (read == -1) {
                break;
            }
            toSkip -= read;
        }
        long skipped = n - toSkip;
        // If the stream is already at its end, -1 is returned rather than 0. A partial skip
        // returns the count actually read.
        if (skipped == 0 && toSkip != 0) {
            return -1;
        }
        return skipped;
    }

}
