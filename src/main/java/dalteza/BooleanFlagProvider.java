/*
 * Hands out a FeatureFlagsConfig through the shared static instance, whose default constructor
 * wraps a FeatureFlagsDefault with SupplierUtils.wrap. The static isEnabled reads the flag from
 * whatever that instance currently supplies, so assigning a new instance changes the answer on the
 * next call.
 */
package dalteza;

/**
 * <p>Provides the flag held by a cached {@link FeatureFlagsConfig}.</p>
 */
public final class BooleanFlagProvider implements ValueSupplier {
    public static BooleanFlagProvider instance = new BooleanFlagProvider();
    public final ValueSupplier<FeatureFlagsConfig> provider;

    public BooleanFlagProvider(ValueSupplier<FeatureFlagsConfig> p) {
        provider = SupplierUtils.wrap(p);
    }

    public BooleanFlagProvider() {
        this(SupplierUtils.wrap(new FeatureFlagsDefault()));
    }

    public static boolean isEnabled() {
        return ((FeatureFlagsConfig) instance.get()).isEnabled();
    }

    @Override
    public Object get() {
        return (FeatureFlagsConfig) provider.get();
    }
}
