package dalteza;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * <p>Classe wrapper que encapsula chamadas de <code>AnalyticsCore</code>.
 * <br>
 *
 */
public final class AnalyticsWrapper implements AnalyticsInterface {
    /**
     * Every method forwards to this delegate unchanged. A null serviceCore is accepted here and
     * fails with NullPointerException on the first call.
     */
    public final AnalyticsCore delegate;

    public AnalyticsWrapper(AnalyticsCore serviceCore) {
        delegate = serviceCore;
    }

    /**
     * Método que encapsula o método <code>setProperty</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsString {@link String}
     * @param name            {@link String}
     * @param object          {@link Object}
     */
    @Override
    public final void setProperty(String analyticsString, String name, Object object) {
        delegate.setProperty(analyticsString, name, object);
    }

    /**
     * Método que encapsula o método <code>logEvent</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsString {@link String}
     * @param name            {@link String}
     * @param bundle          {@link Bundle}
     */
    @Override
    public final void logEvent(String analyticsString, String name, Bundle bundle) {
        delegate.logEvent(analyticsString, name, bundle);
    }

    /**
     * Método que encapsula o método <code>getAppInstanceId</code> de <code>AnalyticsCore</code>
     */
    @Override
    public final String getAppInstanceId() {
        return delegate.getAppInstanceId();
    }

    /**
     * Método que encapsula o método <code>getIdentifier</code> de <code>AnalyticsCore</code>
     */
    @Override
    public final String getIdentifier() {
        return delegate.getIdentifier();
    }

    /**
     * Método que encapsula o método <code>getNumericId</code> de <code>AnalyticsCore</code>
     */
    @Override
    public final long getNumericId() {
        return delegate.getNumericId();
    }

    /**
     * Método que encapsula o método <code>setEnabled</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsBoolean {@link Boolean}
     */
    @Override
    public final void setEnabled(boolean analyticsBoolean) {
        // The wrapper keeps no state, so the flag lives only in the delegate.
        delegate.setEnabled(analyticsBoolean);
    }

    /**
     * Método que encapsula o método <code>getUserId</code> de <code>AnalyticsCore</code>
     */
    @Override
    public final String getUserId() {
        return delegate.getUserId();
    }

    /**
     * Método que encapsula o método <code>getCount</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsString {@link String}
     */
    @Override
    public final int getCount(String analyticsString) {
        return delegate.getCount(analyticsString);
    }

    /**
     * Método que encapsula o método <code>getProperties</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsString {@link String}
     * @param name            {@link String}
     * @param isBoolean       {@link Boolean}
     */
    @Override
    public final Map<String, Object> getProperties(String analyticsString, String name, boolean isBoolean) {
        // The map is returned as the delegate gives it, with no check added here.
        return delegate.getProperties(analyticsString, name, isBoolean);
    }

    /**
     * Método que encapsula o método <code>clearValue</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsString {@link String}
     */
    @Override
    public final void clearValue(String analyticsString) {
        delegate.clearValue(analyticsString);
    }

    /**
     * Método que encapsula o método <code>addListener</code> de <code>AnalyticsCore</code>
     *
     * @param listener {@link AnalyticsListener}
     */
    @Override
    public final void addListener(AnalyticsListener listener) {
        delegate.addListener(listener);
    }

    /**
     * Método que encapsula o método <code>getClientIdPrefix</code> de <code>AnalyticsCore</code>
     */
    @Override
    public final String getClientIdPrefix() {
        return delegate.getClientIdPrefix();
    }

    /**
     * Método que encapsula o método <code>setUid</code> de <code>AnalyticsCore</code>
     *
     * @param uidAnalytics {@link String}
     */
    @Override
    public final void setUid(String uidAnalytics) {
        delegate.setUid(uidAnalytics);
    }

    /**
     * Método que encapsula o método <code>setBundle</code> de <code>AnalyticsCore</code>
     *
     * @param data {@link Bundle}
     */
    @Override
    public final void setBundle(Bundle data) {
        delegate.setBundle(data);
    }

    /**
     * Método que encapsula o método <code>storeBundle</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsString {@link String}
     * @param name            {@link String}
     * @param bundle          {@link Bundle}
     */
    @Override
    public final void storeBundle(String analyticsString, String name, Bundle bundle) {
        delegate.storeBundle(analyticsString, name, bundle);
    }

    /**
     * Método que encapsula o método <code>getBundles</code> de <code>AnalyticsCore</code>
     *
     * @param analyticsString {@link String}
     * @param name            {@link String}
     */
    @Override
    public final List<Bundle> getBundles(String analyticsString, String name) {
        // The list is returned as the delegate gives it, with no check added here.
        return delegate.getBundles(analyticsString, name);
    }
}
