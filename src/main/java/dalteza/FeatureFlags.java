/*
 * Two boolean states for implementers to report: enabled and ready.
 */
package dalteza;

public interface FeatureFlags {

    boolean isEnabled();

    boolean isReady();
}
