package dalteza;

/**
 * Public fields that stay null until a caller sets them.
 */
public final class RequestHolder {
    public uh0<?> request;
    public a32<Boolean> flag;

    public final a32<Boolean> getFlag() {
        return this.flag;
    }

    public final uh0<?> getRequest() {
        return this.request;
    }
}
