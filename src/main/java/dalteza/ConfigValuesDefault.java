package dalteza;

/** The config's defaults: off, zero and empty. */
public final class ConfigValuesDefault implements ConfigValues {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public double getDouble() {
        return 0;
    }

    @Override
    public long getLongValue() {
        return 0;
    }

    @Override
    public long getLimit() {
        return 0;
    }

    @Override
    public String getString() {
        return "";
    }
}
