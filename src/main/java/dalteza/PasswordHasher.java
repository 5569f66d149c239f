package dalteza;

import org.jetbrains.annotations.NotNull;

/**
 * A keyed digest, given as text; HashGeneratorProvider picks the implementation.
 */
public abstract class PasswordHasher {

    public abstract String hash(@NotNull String data, @NotNull String salt);

    public final String generateHash(@NotNull String payload, @NotNull String key) {
        return hash(payload, key);
    }
}
