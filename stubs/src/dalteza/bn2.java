/*
 * Stand-in for the binding of a Firebase In-App Messaging message to its layout (no registry
 * serves that library), under its obfuscated name: the message (a), its layout config (b_3) and
 * the inflater (c_2); a(actions, dismiss) inflates and binds, f(), c() and e() give the root, the
 * content and the image views.
 */
package dalteza;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.Map;

public abstract class bn2 {
    public final InAppMessage a;
    public final sm2 b_3;
    public final LayoutInflater c_2;

    public bn2(sm2 config, LayoutInflater inflater, InAppMessage message) {
        this.b_3 = config;
        this.c_2 = inflater;
        this.a = message;
    }

    public abstract ViewTreeObserver.OnGlobalLayoutListener a(
            Map<InAppMessageAction, View.OnClickListener> actionListeners, View.OnClickListener dismissListener);

    public abstract ViewGroup f();

    public abstract View c();

    public abstract ImageView e();
}
