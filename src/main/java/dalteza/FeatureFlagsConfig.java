package dalteza;

/** The feature flag that BooleanFlagProvider reads. */
public interface FeatureFlagsConfig {
    boolean isEnabled();
}
