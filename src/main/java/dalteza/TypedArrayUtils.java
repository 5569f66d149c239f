/*
 * Reads color-state-list or drawable attributes by first resolving the resource reference through
 * AppCompatResources. It falls back to the TypedArray's own getter when the attribute has no
 * value, has no resource id, or the compat lookup returns null.
 */
package dalteza;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class TypedArrayUtils {

    public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            // A resource id of 0 means the attribute is not a resource reference, such as a
            // literal color, so the TypedArray reads it directly.
            if (resourceId != 0) {

                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);

                if (value != null) {
                    return value;
                }
            }
        }

        return a.getColorStateList(index);
    }

    public static Drawable getDrawable(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            // Same fallback order as getColorStateList, applied to drawables.
            if (resourceId != 0) {
                Drawable value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return a.getDrawable(index);
    }



}
