/*
 * Prepares the process at startup. MultiDex is installed as soon as the base context is attached.
 * onCreate then sets up Firebase, enables Crashlytics collection and creates the Analytics
 * instance before storing this object in the static instance field, so getInstance returns null
 * until that assignment.
 */
package dataon.decimal;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dalteza.ConnectivityReceiver;
import dalteza.sc;

public class CopApplication extends sc {

    public static CopApplication instance;
    /**
     * Plain flag with no synchronization. Nothing here sets it, so it stays false until setReady
     * is called.
     */
    public boolean ready=false;

    public CopApplication() {
        super();
    }

    public static synchronized CopApplication getInstance() {
        return instance;
    }

    public boolean isReady(){
        return ready;
    }

    public void setReady(boolean ready){
        this.ready=ready;
    }
    public void setConfig(ConnectivityReceiver.ConnectivityListener connectivityListener) {
        // Writes a static field, so the last listener set replaces any earlier one for every
        // ConnectivityReceiver.
        ConnectivityReceiver.connectivityListener = connectivityListener;
    }


    @Override
    public void attachBaseContext(Context base) {
        // super runs first so the base context is attached before MultiDex.install receives this.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase first: Robolectric, unlike a device, runs no FirebaseInitProvider before onCreate.
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(this);
        instance = this;
    }
}
