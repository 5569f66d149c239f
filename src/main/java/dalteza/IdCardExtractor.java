/*
 * Reads text from a list of bitmaps with on-device recognition and turns it into a map of identity
 * document fields. extract builds a TextRecognizer, lets recognizeBitmaps append one string per
 * read bitmap to texts, releases the recognizer, then has DocumentFieldParser identify the
 * document type and pull each field from texts. The map keeps insertion order and holds only
 * non-empty fields, up to three contacts, and the image strings when includeImages is "Y". texts
 * is never cleared, so a second extract call also parses the text of earlier bitmaps.
 */
package dalteza;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import decimal.dataon.ocr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class is used to pick relevant text from the attachment bitmaps passed to it.
 */
public class IdCardExtractor {

    public final String tag = IdCardExtractor.class.getSimpleName();
    public Context context;
    public List<Bitmap> bitmaps;
    /**
     * One entry per bitmap that was read, so it can be shorter than bitmaps; every parser call in
     * extract reads it.
     */
    public List<String> texts;
    /**
     * Compared with "Y" in extract; a null value throws there once a matching document type is
     * found.
     */
    public String includeImages;
    public TextRecognizer textRecognizer;
    public List<String> bitmapStrings;

    public IdCardExtractor(Context context, List<Bitmap> bitmaps, String image, List<String> strings) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.texts = new ArrayList<>();
        this.includeImages = image;
        this.bitmapStrings = strings;
    }


    /**
     * Returns null when the identified type's code differs from documentCode; a matching
     * NO_TYPE_FOUND skips all parsing and gives an empty map.
     */
    public HashMap<String, String> extract(int documentCode) {

        //INITIALISE THE VISION
        textRecognizer = new TextRecognizer.Builder(this.context).build();


        // The recognizer is released only after every bitmap is read, and a new one is built on
        // each call.
        this.recognizeBitmaps();
        textRecognizer.release();
        DocumentType docType = DocumentFieldParser.INSTANCE.identifyDocType(texts);

        if (docType.getCode() != documentCode)
            return null;

        LinkedHashMap<String, String> imageWiseParameters = new LinkedHashMap<>();
        if (docType != DocumentType.NO_TYPE_FOUND) {


            String name = DocumentFieldParser.INSTANCE.extractPrimaryField(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("NAME", name);

            String fathersName = DocumentFieldParser.INSTANCE.extractParentName(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("FATHERS NAME", fathersName);

            String documentNumber = DocumentFieldParser.INSTANCE.extractIdNumber(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("DOC NUMBER", documentNumber);

            String dateOfBirth = DocumentFieldParser.INSTANCE.extractDateOfBirth(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("DOB", dateOfBirth);

            String address = DocumentFieldParser.INSTANCE.extractAddress(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("ADDRESS", address);

            String dateOfIssue = DocumentFieldParser.INSTANCE.extractPassportSecondDate(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("DATE OF ISSUE", dateOfIssue);

            String dateOfExpiry = DocumentFieldParser.INSTANCE.extractPassportThirdDate(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("DATE OF EXPIRY", dateOfExpiry);

            String placeOfIssue = DocumentFieldParser.INSTANCE.extractPlaceOfIssueField(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("PLACE OF ISSUE", placeOfIssue);

            String email = DocumentFieldParser.INSTANCE.extractEmail(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("EMAIL", email);

            List<String> phoneNumbers = DocumentFieldParser.INSTANCE.extractContactList(texts, docType);
            DocumentFieldParser.INSTANCE.logDebug("PHONE", phoneNumbers.toString());

            //STORE ALL THE DATA INTO THE LINKED HASH MAP

            if (!name.isEmpty())
                imageWiseParameters.put("NAME", name);

            // Each field, like NAME above, gets its key only when non-empty; a null from the
            // parser would throw here.
            if (!fathersName.isEmpty())
                imageWiseParameters.put("FATHER_NAME", fathersName);
            if (!documentNumber.isEmpty())
                imageWiseParameters.put("DOC_NUMBER", documentNumber);
            if (!dateOfBirth.isEmpty())
                imageWiseParameters.put("DOB", dateOfBirth);
            if (!address.isEmpty())
                imageWiseParameters.put("ADDRESS", address);
            if (!dateOfIssue.isEmpty())
                imageWiseParameters.put("DATE_OF_ISSUE", dateOfIssue);
            if (!dateOfExpiry.isEmpty())
                imageWiseParameters.put("DATE_OF_EXPIRY", dateOfExpiry);
            if (!placeOfIssue.isEmpty())
                imageWiseParameters.put("PLACE_OF_ISSUE", placeOfIssue);
            if (!email.isEmpty())
                imageWiseParameters.put("EMAIL", email);
            if (!phoneNumbers.isEmpty())
                addContacts(imageWiseParameters, phoneNumbers);
            // Exact, case-sensitive match; two image strings become BITMAP_1 and BITMAP_2, placed
            // after all text fields.
            if (includeImages.equals("Y")) {
                if (bitmapStrings != null && bitmapStrings.size() != 0)
                    for (int index = 0; index < bitmapStrings.size(); index++)
                        imageWiseParameters.put("BITMAP_" + (index + 1), bitmapStrings.get(index));

            }
        }

        return imageWiseParameters;
    }

    /**
     * If textRecognizer is null, the call on it throws inside the try and every bitmap is skipped.
     * Null bitmaps, or all of them when the recognizer is not operational, add nothing.
     */
    public final void recognizeBitmaps() {

        for (Bitmap bitmap : this.bitmaps) {
            try {
                if (textRecognizer.isOperational() && bitmap != null) {
                    Frame.Builder frameBuilder = new Frame.Builder();

                    frameBuilder.setBitmap(bitmap);
                    Frame frame = frameBuilder.build();
                    SparseArray<TextBlock> groups = textRecognizer.detect(frame);
                    String allStr = "";
                    String Str = "";
                    String StrLine = "";
                    for (int i = 0; i < groups.size(); i++) {
                        TextBlock item = groups.valueAt(i);
                        allStr += item.getValue() + "\n\n";
                        for (Text component : item.getComponents()) {
                            // Str gathers every line of every block, each ended by a newline,
                            // across all blocks of this bitmap.
                            Str += component.getValue() + "\n";
                            for (Text st : component.getComponents()) {
                                StrLine += st.getValue() + ", ";
                            }
                        }
                    }

                    // Added even when nothing was detected, as an empty string.
                    texts.add(Str);

                    String selectedString = texts.get(texts.size() - 1);
                } else {

                    context.getResources().getString(R.StringRes.detection_error);
                }
            } catch (Exception ex) {

                context.getResources().getString(R.StringRes.image_load_error);
            }
        }
    }

    /**
     * Writes up to three numbers into the given map and returns that same map; with five numbers
     * only the first three are stored.
     */
    public final LinkedHashMap<String, String> addContacts(LinkedHashMap<String, String> hashMap, List<String> contacts) {
        if (contacts.size() > 0)
            hashMap.put("CONTACT_1", contacts.get(0));
        if (contacts.size() > 1)
            hashMap.put("CONTACT_2", contacts.get(1));
        if (contacts.size() > 2)
            hashMap.put("CONTACT_3", contacts.get(2));
        return hashMap;
    }
}
