package dalteza;

/** The refresh token that TokenHolder holds. */
public class RefreshToken extends AuthToken {
    public RefreshToken(String value) {
        super(value);
    }
}
