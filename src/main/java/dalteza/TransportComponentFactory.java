/*
 * Firebase ComponentFactory singleton that builds a transport factory from the container's
 * Context.
 */
package dalteza;

import android.content.Context;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class TransportComponentFactory implements ComponentFactory {
    public static final TransportComponentFactory INSTANCE = new TransportComponentFactory();

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        // initialize must run before getInstance, which fails when no runtime has been set up yet.
        TransportRuntime.initialize(container.get(Context.class));
        // The returned factory sends events through the CCT legacy destination.
        return TransportRuntime.getInstance().newFactory(CCTDestination.LEGACY_INSTANCE);
    }
}
