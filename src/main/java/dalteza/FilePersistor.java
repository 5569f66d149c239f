/*
 * Saves and loads two model objects as JSON files in the app's private files directory, using one
 * Gson instance. The save methods serialize with Gson and pass the text to writeFile. The load
 * methods call readFile, turn its two sentinel strings into null, and parse everything else back
 * with Gson. The reader, output stream and file handle are instance fields reused by each call,
 * and every method that touches them is synchronized on the instance. The usual way in is
 * getInstance(Context), which builds the shared object lazily from the application context.
 */
package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.Gson;
import android.content.Context;

import com.dalnelix.pwc.model.PWcData;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.dalnelix.pwc.model.PlatwareProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class FilePersistor {
    @NotNull
    public static final String TAG = "FilePersistor";
    /**
     * Backing field for the shared object. It stays null until Companion.getInstance first runs or
     * setInstance assigns it.
     */
    public static FilePersistor instance;
    public static final Companion Companion = new Companion(null);
    /**
     * Scratch handles for a single call: each readFile or writeFile call overwrites them, so they
     * only hold the state of the most recent call.
     */
    public BufferedReader reader;
    public FileOutputStream outputStream;
    public File file;
    @NotNull
    public final Context context;
    /**
     * Created once in the constructor and used both to serialize in the save methods and to parse
     * in the load methods; getPersistor hands the same object to other callers.
     */
    @NotNull
    public final Gson platwareObjectPersistor;

    /**
     * Public setter lets callers replace or clear the shared object; clearing it makes the next
     * Companion.getInstance build a new one.
     */
    public static final void setInstance(FilePersistor instance) {
        FilePersistor.instance = instance;
    }

    public static final FilePersistor getInstance() {
        return instance;
    }

    /**
     * Delegates to the companion, so repeated calls return the shared object rather than a new one
     * each time.
     */
    public static FilePersistor getInstance(@NotNull Context context) {
        return Companion.getInstance(context);
    }

    /**
     * Writes the data to the given file in the app's files directory.
     * Only file names containing ".json" are written; others are skipped and still report success.
     */
    public final synchronized boolean writeFile(@NotNull String data, @NotNull String filename) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        Intrinsics.checkParameterIsNotNull(filename, "filename");
        try {
            if (StringSearch.contains((CharSequence) filename, (CharSequence) ".json", false, 2, null)) {
                File filesDir = this.context.getFilesDir();
                // Opening a FileOutputStream on this path truncates any existing file, so each
                // write replaces the previous content instead of appending.
                this.file = new File(filesDir, filename);
                File file = this.file;
                if (file != null) {
                    this.outputStream = new FileOutputStream(file);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Stored as UTF-8 bytes; readFile decodes with InputStreamReader's default
                // charset, which is UTF-8 on Android, so the text round-trips.
                byte[] bytes = data.getBytes(Charsets.UTF_8);
                Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
                FileOutputStream fileOutputStream = this.outputStream;
                if (fileOutputStream != null) {
                    fileOutputStream.write(bytes);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fileOutputStream = this.outputStream;
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
                fileOutputStream = this.outputStream;
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes whatever stream the field holds, which also covers a write that failed before
            // the explicit close above ran.
            try {
                if (this.outputStream != null) {
                    FileOutputStream fileOutputStream2 = this.outputStream;
                    if (fileOutputStream2 != null) {
                        fileOutputStream2.close();
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file from the app's files directory.
     * Returns "no such file or directory" when it is missing and "ERROR" when it is empty or unreadable.
     */
    @NotNull
    public final synchronized String readFile(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "filename");
        StringBuilder stringBuilder = new StringBuilder();
        try {
            File filesDir = this.context.getFilesDir();
            this.file = new File(filesDir, str);
            // Returns before any stream is opened; the load methods compare against this exact
            // text to detect a missing file.
            if (!this.file.exists()) {
                return "no such file or directory";
            }
            File file = this.file;
            if (file == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            this.reader = new BufferedReader(new InputStreamReader(fileInputStream));
            // Lines are appended without separators, so a file holding 'a' and 'b' on two lines
            // reads back as 'ab'. Gson's default compact output has no raw line breaks, so JSON
            // written by the save methods comes back intact.
            Iterator<String> lines = lines(this.reader);
            while (lines.hasNext()) {
                stringBuilder.append(lines.next());
            }
        } catch (IOException e) {
            // A read failure becomes the 'ERROR' sentinel after being passed to Logger2.log under
            // TAG.
            Logger2.log(TAG, String.valueOf(e.getMessage()), null, 4, null);
            return "ERROR";
        } finally {
            try {
                if (this.reader != null) {
                    BufferedReader bufferedReader = this.reader;
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String stringBuilder2 = stringBuilder.toString();
        Intrinsics.checkExpressionValueIsNotNull(stringBuilder2, "fileData.toString()");
        if (stringBuilder2.length() == 0) {
            stringBuilder2 = "ERROR";
        }
        return stringBuilder2;
    }

    @NotNull
    public final Iterator<String> lines(@NotNull BufferedReader bufferedReader) {
        Intrinsics.checkParameterIsNotNull(bufferedReader, "$this$lines");
        return TextStreamsKt.lineSequence(bufferedReader).iterator();
    }

    @NotNull
    public final Gson getPersistor() {
        return this.platwareObjectPersistor;
    }

    public final synchronized boolean savePwcData(@Nullable PWcData pwcData) {
        // A null argument writes nothing and returns false; otherwise the result is writeFile's
        // status for PWC_DATA.json, the file loadPwcData reads.
        if (pwcData != null) {
            String json = this.platwareObjectPersistor.toJson(pwcData);
            Intrinsics.checkExpressionValueIsNotNull(json, "platwareObjectPersistor.toJson(pwcData)");
            return writeFile(json, "PWC_DATA.json");
        }
        return false;
    }

    /**
     * Same flow as savePwcData, targeting PLATWARE_PROPERTIES.json, which loadPlatwareProperties
     * reads back.
     */
    public final synchronized boolean savePlatwareProperties(@Nullable PlatwareProperties platwareProperties) {
        if (platwareProperties != null) {
            String json = this.platwareObjectPersistor.toJson(platwareProperties);
            Intrinsics.checkExpressionValueIsNotNull(json, "platwareObjectPersistor.toJson(platwareProperties)");
            return writeFile(json, "PLATWARE_PROPERTIES.json");
        }
        return false;
    }

    @Nullable
    public final synchronized PlatwareProperties loadPlatwareProperties() {
        try {
            String json = readFile("PLATWARE_PROPERTIES.json");
            // Both sentinels map to null. So does an empty file, which readFile reports as
            // 'ERROR', and so does a file whose whole content is exactly one of those strings.
            if (Intrinsics.areEqual((Object) "ERROR", (Object) json) || Intrinsics.areEqual((Object) "no such file or directory", (Object) json)) {
                return null;
            }
            // Malformed JSON throws JsonSyntaxException, which is caught below and turned into
            // null.
            return this.platwareObjectPersistor.fromJson(json, PlatwareProperties.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (JsonIOException e2) {
            e2.printStackTrace();
            return null;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    @Nullable
    public final synchronized PWcData loadPwcData() {
        try {
            // Same sentinel handling and parsing as loadPlatwareProperties, for the file
            // savePwcData writes.
            String json = readFile("PWC_DATA.json");
            if (Intrinsics.areEqual((Object) "ERROR", (Object) json) || Intrinsics.areEqual((Object) "no such file or directory", (Object) json)) {
                return null;
            }
            return this.platwareObjectPersistor.fromJson(json, PWcData.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (JsonIOException e2) {
            e2.printStackTrace();
            return null;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the context as given; the companion passes the application context, so the shared
     * object keeps the application-wide context.
     */
    public FilePersistor(Context context) {
        this.context = context;
        this.platwareObjectPersistor = new Gson();
    }

    /**
     * Overload used by the companion; the marker argument is ignored.
     */
    public FilePersistor(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final FilePersistor getInstance(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Double-checked creation: a quick read without the lock, then a second read under the
            // companion's lock. This way two threads racing on the first call end up with the same
            // object.
            FilePersistor filePersistor = FilePersistor.getInstance();
            if (filePersistor == null) {
                synchronized (this) {
                    filePersistor = FilePersistor.getInstance();
                    if (filePersistor == null) {
                        // Only the first caller's application context is kept; later calls use
                        // their context argument for nothing but the null check.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
                        filePersistor = new FilePersistor(applicationContext, null);
                        FilePersistor.setInstance(filePersistor);
                    }
                }
            }
            return filePersistor;
        }
    }
}
