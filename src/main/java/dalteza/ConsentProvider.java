package dalteza;

import android.content.Context;

/**
 * Provider to provide the consent manager.
 */
public class ConsentProvider implements ConsentManager {
    // Consent store to access the consent values
    public ConsentStore store;

    // Construct the consent from store
    public ConsentProvider(Context context) {
        store = ConsentStore.getInstance(context);
    }

    @Override
    public ConsentStatus getConsentStatus(String customerName) {
        // Get the time
        long tr = System.currentTimeMillis();
        // Both checks use the same timestamp, so they judge consent at one instant.
        boolean sdk = store.hasSdkConsent(customerName, tr);
        boolean global = store.hasGlobalConsent(tr);

        // Process the status
        if (sdk && global) {
            // Both consents holding together take precedence over either one alone.
            return ConsentStatus.COMBINED;
        } else if (global) {
            // Reached only when exactly one check is true, so GLOBAL and SDK never overlap.
            return ConsentStatus.GLOBAL;
        } else if (sdk) {
            return ConsentStatus.SDK;
        } else {
            return ConsentStatus.NONE;
        }

    }

    // Build the component for the consent provider
    public static Component<ConsentManager> buildComponent() {
        // Context is declared as a required dependency, which create() then resolves from the
        // container.
        Component.ComponentBuilder consentManager = Component.builder(ConsentManager.class);
        consentManager.add(Dependency.required(Context.class));
        consentManager.factory(ConsentFactory.getInstance());
        return consentManager.build();
    }

    // Construct the consent provider
    public static ConsentManager create(ComponentContainer container) {
        // Resolves the Context declared as required in buildComponent.
        return new ConsentProvider(container.get(Context.class));
    }
}
