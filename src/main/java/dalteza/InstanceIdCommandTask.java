/*
 * Acts on the intent's CMD extra: RST and RST_FULL delete the Firebase instance ID, SYNC fetches
 * the token, and any other value or a missing CMD does nothing. call always returns -1.
 */
package dalteza;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.Callable;

public final class InstanceIdCommandTask implements Callable {
    public final Intent intent;

    public InstanceIdCommandTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final Object call() throws IOException {
        String stringExtra = this.intent.getStringExtra("CMD");
        if (stringExtra != null) {
            // Level 3 is Log.DEBUG, so the text is assembled only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                String valueOf = String.valueOf(this.intent.getExtras());
                // 21 is the length of the fixed pieces: "Received command: " (18) plus " - " (3).
                StringBuilder stringBuilder = new StringBuilder(((21 + String.valueOf(stringExtra).length()) + String.valueOf(valueOf).length()));
                stringBuilder.append("Received command: ");
                stringBuilder.append(stringExtra);
                stringBuilder.append(" - ");
                stringBuilder.append(valueOf);
                stringBuilder.toString();
            }
            if (!("RST".equals(stringExtra) || "RST_FULL".equals(stringExtra))) {
                if ("SYNC".equals(stringExtra)) {
                    FirebaseInstanceId.getInstance().getToken();
                }
            } else {
                // deleteInstanceId can throw IOException, which call passes on to its caller.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            }
        }
        return Integer.valueOf(-1);
    }
}
