/*
 * Finds the Camera object held in a private field of a CameraSource by reflection and switches its
 * focus mode to the first mode in a fixed preference order that the camera supports. applyFocus
 * scans the declared fields, reads the first one of type Camera, asks pickFocusMode for a mode and
 * writes it back through setParameters. It returns true only when a mode was set; a null camera,
 * no supported mode or a failed field read gives false.
 */
package dalteza;

import android.hardware.Camera;

import com.google.android.gms.vision.CameraSource;

import java.lang.reflect.Field;

/**
 * A helper that focus camera
 */

public class CameraFocusHelper {
    /**
     * Preference order, most wanted first; pickFocusMode returns the earliest entry the camera
     * lists, so a camera supporting both auto and macro gets macro.
     */
    public static String[] focusModes = {
            "continuous-picture",  // Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            "macro",               // Camera.Parameters.FOCUS_MODE_MACRO
            "continuous-video",    // Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            "auto",                // Camera.Parameters.FOCUS_MODE_AUTO
            "edof",                // Camera.Parameters.FOCUS_MODE_EDOF
            "fixed",               // Camera.Parameters.FOCUS_MODE_FIXED
            "infinity",            // Camera.Parameters.FOCUS_MODE_INFINITY
    };


    public static boolean applyFocus(CameraSource holder) {
        for (Field declaredField : CameraSource.class.getDeclaredFields()) {
            // Only the first Camera-typed field is tried: whether it reads null, throws or has no
            // usable mode, the method returns false without checking later fields.
            if (declaredField.getType() == Camera.class) {
                declaredField.setAccessible(true);

                try {
                    Camera camera = (Camera) declaredField.get(holder);
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        String newFocusMode = pickFocusMode(parameters);
                        if (newFocusMode == null) {
                            return false;
                        }

                        parameters.setFocusMode(newFocusMode);
                        // setParameters is needed because changing the Parameters object alone
                        // does not reach the camera.
                        camera.setParameters(parameters);
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        return false;
    }

    public static String pickFocusMode(Camera.Parameters parameters) {
        for (String mode : focusModes) {
            // The supported list is fetched again for each candidate; null is returned when no
            // listed mode matches.
            if (parameters.getSupportedFocusModes().contains(mode)) {
                return mode;
            }
        }
        return  null;
    }
}
