/*
 * Runs document text extraction and reports the outcome through the scan callback held by
 * CameraLauncher.INSTANCE. On first creation it reads the intent extras. A nonzero source type
 * means the images come from files, which are loaded as bitmaps and sent straight to extraction;
 * otherwise the shared CameraOcrFragment is shown to capture them. Extracted results are kept in
 * the results field and shown as preview text in the fragment. A failed extraction either closes
 * the activity with an empty map or resumes capture when scanning automatically.
 */
package decimal.dataon.ocr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalteza.CameraLauncher;
import dalteza.IdCardExtractor;
import androidx.fragment.app.FragmentTransaction;
import dalteza.HostActivity;
import dalteza.DocumentFieldParser;
import dalteza.CameraOcrFragment;
import dalteza.DocumentType;

public class CameraActivityOcr extends HostActivity {

    /**
     * This value is passed to IdCardExtractor. It is replaced by the "DEFAULT_SAVE" extra, so it
     * becomes null when the intent lacks that extra.
     */
    public String defaultSave = "";
    public HashMap<String, String> results;

    /**
     * Zero means camera capture through the fragment. Any other value means the images are
     * supplied as file data in the extras.
     */
    public int sourceType = 0;
    public int imageRequired = DocumentType.PAN.getVariant();

    public void extractText(List<Bitmap> bitmaps, int imageRequired, Boolean isAutoScan, List<String> stringBitmapList) {
        IdCardExtractor extractor = new IdCardExtractor(this, bitmaps, defaultSave, stringBitmapList);
        results = extractor.extract(imageRequired);
        // A null map is the failure signal from the extractor.
        if (results != null) {
            String preview_text = buildPreviewText();
            CameraOcrFragment.getInstance().showPreview(CameraActivityOcr.this, preview_text, isAutoScan);
        } else {
            Toast.makeText(getBaseContext(), R.StringRes.text_extraction_failure_msg, Toast.LENGTH_LONG).show();
            // A non-automatic run, such as the file path in initFromIntent, reports an empty map
            // and closes. An automatic scan keeps the activity open and goes back to capturing.
            if (!isAutoScan) {
                CameraLauncher.INSTANCE.getScanCallback().invoke(new HashMap<>());
                finish();
            } else {
                finishWithResults(false);
            }
        }
    }


    /**
     * Passing true delivers the stored results and closes the activity. Passing false leaves the
     * activity open and restarts capture in the fragment.
     */
    public void finishWithResults(boolean haveResults) {
        if (haveResults) {
            CameraLauncher.INSTANCE.getScanCallback().invoke(results);
            finish();
        } else {
            CameraOcrFragment.getInstance().resumeCapture();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.LayoutRes.activity_camera_ocr);
        if (getIntent() != null)
            defaultSave = getIntent().getStringExtra("DEFAULT_SAVE");
        // Setup runs only on a fresh start, so recreation does not re-run extraction or add the
        // fragment a second time.
        if (savedInstanceState == null) {
            initFromIntent();
        }


    }

    // Lists every result except the bitmap entries, one "key : value" per line
    public final String buildPreviewText() {
        StringBuilder buf = new StringBuilder();
        // Lines appear in the HashMap's iteration order, which is not guaranteed to match
        // insertion order.
        for (Map.Entry<String, String> e : results.entrySet())
            if (!e.getKey().startsWith("BITMAP"))
                buf.append(e.getKey() + " : " + e.getValue() + "\n");
        return buf.toString();
    }

    public final void initFromIntent() {
        Bundle bundle = getIntent().getExtras();
        HashMap<String, Integer> fileData = new HashMap<>();
        if (bundle != null) {
            sourceType = bundle.getInt("SOURCE_TYPE");
            imageRequired = bundle.getInt("Image_Required");
            // If the extra is absent, fileData becomes null, and the null check below handles that
            // case.
            fileData = (HashMap<String, Integer>) bundle.getSerializable("FILE_DATA");
        }

        // With no extras, sourceType stays 0 and the camera path is taken.
        if (sourceType != 0) {
            if (fileData == null) {
                CameraLauncher.INSTANCE.getScanCallback().invoke(new HashMap<>());
                finish();
                return;
            }
            List<Bitmap> bitmaps = new ArrayList<>();
            // On the file path this list is passed to the extractor empty.
            List<String> stringBitmapList = new ArrayList<>();
            try {
                bitmaps = DocumentFieldParser.loadBitmaps(fileData);
            } catch (Exception e) {
                CameraLauncher.INSTANCE.getScanCallback().invoke(new HashMap<>());
                finish();
                return;
            }
            extractText(bitmaps, imageRequired, false, stringBitmapList);
        } else {

            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            transaction.replace(R.IdRes.container, CameraOcrFragment.getInstance());
            transaction.commit();
        }
    }
}
