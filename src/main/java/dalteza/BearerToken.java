package dalteza;

/** The access (bearer) token that TokenHolder holds. */
public class BearerToken extends AuthToken {
    public BearerToken(String value) {
        super(value);
    }
}
