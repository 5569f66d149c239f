package dalteza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the registered listener (set through CopApplication.setConfig) whether the device is
 * connected each time the connectivity broadcast arrives.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public static ConnectivityListener connectivityListener;

    public interface ConnectivityListener {
        void onConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (connectivityListener != null) {
            connectivityListener.onConnectionChanged(activeNetwork != null && activeNetwork.isConnected());
        }
    }
}
