package dalteza;

/**
 * A reference to a callable (AbstractProperty): its owner class, name, signature and bound
 * receiver. compute gives the reflected callable once; without Kotlin reflection that is the
 * reference itself.
 */
public abstract class ReferenceBase implements SuspendableBase {
    public static final Object NO_RECEIVER = new Object();

    private transient SuspendableBase reflected;
    public final Object receiver;
    public final Class<?> owner;
    public final String name;
    public final String signature;

    protected ReferenceBase() {
        this(NO_RECEIVER, null, null, null);
    }

    protected ReferenceBase(Object receiver, Class<?> owner, String name, String signature) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    public Object getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public Object getBoundReceiver() {
        return receiver;
    }

    public SuspendableBase compute() {
        SuspendableBase result = reflected;
        if (result == null) {
            result = computeReflected();
            reflected = result;
        }
        return result;
    }

    protected SuspendableBase computeReflected() {
        return this;
    }

    public Object getReflected() {
        SuspendableBase result = compute();
        if (result == this) {
            throw new UnsupportedOperationException("Kotlin reflection is not available");
        }
        return result;
    }
}
