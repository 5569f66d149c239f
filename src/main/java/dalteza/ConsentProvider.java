package dalteza;

import android.content.Context;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;

/**
 * Provider to provide the consent manager.
 */
public class ConsentProvider implements HeartBeatInfo {
    // Consent store to access the consent values
    public ConsentStore store;

    // Construct the consent from store
    public ConsentProvider(Context context) {
        store = ConsentStore.getInstance(context);
    }

    @Override
    public HeartBeat getHeartBeatCode(String customerName) {
        // Get the time
        long tr = System.currentTimeMillis();
        // Both checks use the same timestamp, so they judge consent at one instant.
        boolean sdk = store.hasSdkConsent(customerName, tr);
        boolean global = store.hasGlobalConsent(tr);

        // Process the status
        if (sdk && global) {
            // Both consents holding together take precedence over either one alone.
            return HeartBeat.COMBINED;
        } else if (global) {
            // Reached only when exactly one check is true, so GLOBAL and SDK never overlap.
            return HeartBeat.GLOBAL;
        } else if (sdk) {
            return HeartBeat.SDK;
        } else {
            return HeartBeat.NONE;
        }

    }

    // Build the component for the consent provider
    public static Component<HeartBeatInfo> buildComponent() {
        // Context is declared as a required dependency, which create() then resolves from the
        // container.
        Component.Builder<HeartBeatInfo> consentManager = Component.builder(HeartBeatInfo.class);
        consentManager.add(Dependency.required(Context.class));
        consentManager.factory(ConsentProvider::create);
        return consentManager.build();
    }

    // Construct the consent provider
    public static HeartBeatInfo create(ComponentContainer container) {
        // Resolves the Context declared as required in buildComponent.
        return new ConsentProvider(container.get(Context.class));
    }
}
