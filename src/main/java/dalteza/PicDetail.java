/*
 * Serializable picture record with a name, a path, a type string and a flag. New records start
 * with the file type; setType can replace it with any string, such as the url type. Equality and
 * hashCode use only name and path, so two records differing in type or flag are equal. The type
 * strings are reachable through static getters, a Companion object and the localType and
 * serverType methods, all returning the same two static fields.
 */
package dalteza;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picture detail model.
 */
public final class PicDetail implements Serializable {


    /**
     * Public and non-final, so any code can reassign the type strings; the static block sets them
     * again when the class loads.
     */
    @NotNull
    public static String TYPE_FILE = "file";
    @NotNull
    public static String TYPE_URL = "url";

    @NotNull
    public String picName;
    @NotNull
    public String path;
    @NotNull
    public String type;
    public boolean flag;


    /**
     * Only name and path are taken; type starts as TYPE_FILE and flag as false.
     */
    public PicDetail(@NotNull String picName, @NotNull String path) {
        this.picName = picName;
        this.path = path;
        this.type = TYPE_FILE;
    }

    @NotNull
    public final String getPath() {
        return path;
    }

    public final void setPicName(@NotNull String picName) {
        this.picName = picName;
    }

    /**
     * Accepts a date but keeps no state; setVisible and setTitle likewise store nothing.
     */
    public final void setDate(@Nullable Date date) {

    }

    public final void setVisible(boolean visible) {

    }

    @NotNull
    public final String getPicName() {
        return picName;
    }

    public final void setTitle(@Nullable String title) {

    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    public final void setType(@NotNull String type) {
        this.type = type;
    }

    public final boolean isFlag() {
        return flag;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (!(o instanceof PicDetail)) {
                return false;
            }

            PicDetail other = (PicDetail) o;
            // Intrinsics.areEqual treats two nulls as equal, matching hashCode, which maps a null
            // string to 0.
            if (!Intrinsics.areEqual(this.picName, other.picName) || !Intrinsics.areEqual(this.path, other.path)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        String value = this.picName;
        // Example: picName hash 5 and path hash 7 give 5 * 31 + 7 = 162.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.path;
        result += value != null ? value.hashCode() : 0;
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "PicDetail(picName=" + this.picName + ", path=" + this.path + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final String getFileType() {
            return PicDetail.getTypeFile();
        }

        @NotNull
        public final String getUrlType() {
            return PicDetail.getTypeUrl();
        }
    }

    @NotNull
    public static final String getTypeFile() {
        return TYPE_FILE;
    }

    @NotNull
    public static final String getTypeUrl() {
        return TYPE_URL;
    }

    /** The FILE_TYPE of a stored file that is still only on the device. */
    @NotNull
    public static String localType() {
        return TYPE_FILE;
    }

    /** The FILE_TYPE of a stored file that is on the server; its path holds the file's metadata. */
    @NotNull
    public static String serverType() {
        return TYPE_URL;
    }

    static {
        // COMPANION is declared final below without a value, so this block is its only assignment.
        COMPANION = new Companion((DefaultConstructorMarker) null);

        TYPE_FILE = "file";
        TYPE_URL = "url";
    }

    public static final Companion COMPANION;
}
