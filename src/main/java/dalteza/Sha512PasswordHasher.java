/*
 * Hashes a password with SHA-512 over the UTF-8 bytes of the data followed by those of the salt,
 * and returns the digest as lowercase hex. On any exception it logs the error and returns an empty
 * string.
 */
package dalteza;

import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;

public class Sha512PasswordHasher extends PasswordHasher {

    public static final String ENCODING_SCHEME = "UTF-8";

    @Override
    public String hash(@NotNull String data, @NotNull String salt) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");

            messageDigest.update(data.getBytes(ENCODING_SCHEME));
            byte[] bytes = messageDigest.digest(salt.getBytes(ENCODING_SCHEME));
            StringBuilder stringBuilder = new StringBuilder();

            for (byte b : bytes) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps two
                // zero-padded digits; for example, 0x0a gives 10a, then 0a.
                stringBuilder.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }

            return stringBuilder.toString();
        } catch (Exception e) {
            Logger2.error(Sha512PasswordHasher.class.getSimpleName(), e.getMessage(), e);
        }

        return "";
    }
}
