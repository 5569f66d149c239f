/*
 * Exposes ConfigValues fields through static getters, each of which calls get on the shared static
 * instance and reads one value from the result. By default that instance wraps a
 * ConfigValuesDefault with SupplierUtils.wrap.
 */
package dalteza;

public final class ConfigValueProvider implements ValueSupplier {
    public static ConfigValueProvider instance = new ConfigValueProvider();
    public final ValueSupplier<ConfigValues> provider;
    public ConfigValueProvider(ValueSupplier<ConfigValues> p) {
        provider = SupplierUtils.wrap(p);
    }
    public ConfigValueProvider() {
        this(SupplierUtils.wrap(new ConfigValuesDefault()));
    }
    /**
     * No value is kept between calls here: each getter calls instance.get() again, so reassigning
     * instance takes effect for every getter on its next call.
     */
    public static boolean isEnabled() {
        return ((ConfigValues) instance.get()).isEnabled();
    }
    public static double getDouble() {
        return ((ConfigValues) instance.get()).getDouble();
    }
    public static long getLongValue() {
        return ((ConfigValues) instance.get()).getLongValue();
    }
    public static long getLimit() {
        return ((ConfigValues) instance.get()).getLimit();
    }
    public static String getString() {
        return ((ConfigValues) instance.get()).getString();
    }

    @Override
    public Object get() {
        return (ConfigValues) provider.get();
    }
}
