/*
 * Parcelable subtype that adds a single shared string constant, NULL.
 */
package dalteza;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
    String NULL = "SAFE_PARCELABLE_NULL_STRING";
}
