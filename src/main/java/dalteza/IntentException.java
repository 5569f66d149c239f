/*
 * Checked exception that carries an Intent in mIntent along with its message.
 */
package dalteza;

import android.content.Intent;

public class IntentException extends Exception {
    public final Intent mIntent;

    public IntentException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }
}
