package dalteza;

/** The config values that ConfigValueProvider reads. */
public interface ConfigValues {
    boolean isEnabled();

    double getDouble();

    long getLongValue();

    long getLimit();

    String getString();
}
