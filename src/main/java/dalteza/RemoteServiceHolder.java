package dalteza;

import android.content.ComponentName;
import android.support.customtabs.ICustomTabsService;

/**
 * The connected custom tabs service's interface with the component name of the service, as
 * BinderServiceConnection hands it on.
 */
public abstract class RemoteServiceHolder {
    public final ICustomTabsService service;
    public final ComponentName componentName;

    public RemoteServiceHolder(ICustomTabsService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }
}
