package dalteza;

/** The profile (id) token that TokenHolder holds. */
public class ProfileToken extends AuthToken {
    public ProfileToken(String value) {
        super(value);
    }
}
