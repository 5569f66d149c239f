package dalteza;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import decimal.dataon.ocr.CameraActivityOcr;

/**
 * The OCR screen's capture panel, one shared instance. After an extraction it shows the read
 * fields: Proceed hands them to the scan callback, Retake resumes capture (an auto scan resumes by
 * itself when extraction fails).
 */
public class CameraOcrFragment extends Fragment {
    private static CameraOcrFragment instance;
    public boolean capturing = true;

    public static CameraOcrFragment getInstance() {
        if (instance == null) instance = new CameraOcrFragment();
        return instance;
    }

    public void showPreview(Activity activity, String previewText, Boolean isAutoScan) {
        capturing = false;
        new AlertDialog.Builder(activity)
                .setMessage(previewText)
                .setCancelable(false)
                .setPositiveButton("Proceed", (dialog, which) -> ((CameraActivityOcr) activity).finishWithResults(true))
                .setNegativeButton("Retake", (dialog, which) -> ((CameraActivityOcr) activity).finishWithResults(false))
                .show();
    }

    public void resumeCapture() {
        capturing = true;
    }
}
