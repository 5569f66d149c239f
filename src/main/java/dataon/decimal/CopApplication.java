package dataon.decimal;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dalteza.pc3;
import dalteza.rc;
import dalteza.s92;
import dalteza.sb2;
import dalteza.sc;

public class CopApplication extends sc {

    public static CopApplication instance;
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
    public void setConfig(pc3.a connectivityListener) {
        pc3.a = connectivityListener;
    }


    @Override
    public void attachBaseContext(Context base) {
        // super runs first so the base context is attached before rc.c receives this.
        super.attachBaseContext(base);
        rc.c(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sb2.a().a(true);
        s92.a(this);
        FirebaseAnalytics.getInstance(this);
        // Set last, so getInstance returns null until the calls above have finished.
        instance = this;
    }
}
