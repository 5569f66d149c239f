package dalteza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsService;

/**
 * A {@link ServiceConnection} that wraps the binder returned from the service
 * together with the component name of the service.
 */
public abstract class BinderServiceConnection implements ServiceConnection {

    /**
     * Called when the service has been connected.
     * 
     * @param name
     *            the name of the service
     * @param service
     *            holder of the service interface and its component name
     */
    public abstract void onRemoteConnected(ComponentName name, RemoteServiceHolder service);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        onRemoteConnected(name, new RemoteServiceHolder(ICustomTabsService.Stub.asInterface(service), name) {});
    }
}
