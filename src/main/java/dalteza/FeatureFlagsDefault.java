package dalteza;

/** The flag's default: off. */
public final class FeatureFlagsDefault implements FeatureFlagsConfig {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
