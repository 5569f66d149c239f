/*
 * Holds camera capture settings as a serializable, mutable bean: twelve core fields are set
 * through the constructors, and alert message strings, an image path list and compression settings
 * start from fixed initial values. The mask constructor lets a caller choose, field by field,
 * between the given argument and a default, and the no-argument constructor uses it with every bit
 * set. equals, hashCode and toString read only the twelve constructor fields. Two configurations
 * that differ only in messages, image paths or compression settings therefore compare equal and
 * print alike. Setters for non-null strings reject null through Kotlin's Intrinsics check.
 */
package dalteza;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CameraConfiguration implements Serializable {
    public int cameraTemplateId;
    /**
     * Becomes 1 when the mask bit 0x2 is set; neither the constructor nor the setter restricts the
     * range, so zero or negative values are stored as given.
     */
    public int maxImage;
    /**
     * Public, so direct assignment can store null and bypass the setter check; hashCode and equals
     * both tolerate a null here.
     */
    @NotNull
    public String defaultCamera;
    @NotNull
    public String cameraPreviewResolution;

    @NotNull
    public String imagePrefixName;

    @NotNull
    public final String getImagePrefixName() {
        return this.imagePrefixName;
    }

    public final void setImagePrefixName(@NotNull String value) {
        // Throws when value is null, using "<set-?>" as the parameter label in the message, and
        // leaves the field unchanged in that case.
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.imagePrefixName = value;
    }

    public boolean contrastBrightnessRequired;
    /**
     * Nullable and unchecked; the mask bit 0x40 sets it to null.
     */
    @Nullable
    public String baseFilePath;
    public boolean openGalleryView;

    public boolean removeTransparency;
    public boolean showPreviewWaterMarkTask;

    public boolean calledFromWaterMarkTask;
    /**
     * Held by reference, not copied, so later changes to the caller's map change this object's
     * equals and hashCode results.
     */
    @Nullable
    public HashMap<String, Integer> bitmapData;

    public final int getCameraTemplateId() {
        return cameraTemplateId;
    }

    public final void setCameraTemplateId(int cameraTemplateId) {
        this.cameraTemplateId = cameraTemplateId;
    }

    public final int getMaxImage() {
        return maxImage;
    }

    public final void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    @NotNull
    public final String getDefaultCamera() {
        return defaultCamera;
    }

    public final void setDefaultCamera(@org.jetbrains.annotations.NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        defaultCamera = value;
    }

    @NotNull
    public final String getCameraPreviewResolution() {
        return cameraPreviewResolution;
    }

    public final void setCameraPreviewResolution(@org.jetbrains.annotations.NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        cameraPreviewResolution = value;
    }


    public final boolean getContrastBrightnessRequired() {
        return contrastBrightnessRequired;
    }

    public final void setContrastBrightnessRequired(boolean value) {
        contrastBrightnessRequired = value;
    }

    @Nullable
    public final String getBaseFilePath() {
        return baseFilePath;
    }

    public final void setBaseFilePath(@Nullable String value) {
        baseFilePath = value;
    }

    public final boolean getOpenGalleryView() {
        return openGalleryView;
    }

    public final void setOpenGalleryView(boolean value) {
        openGalleryView = value;
    }

    public final boolean getRemoveTransparency() {
        return removeTransparency;
    }
    public final void setRemoveTransparency(boolean value) {
        removeTransparency = value;
    }

    public final boolean getShowPreviewWaterMarkTask() {
        return showPreviewWaterMarkTask;
    }
    public final void setShowPreviewWaterMarkTask(boolean value) {
        showPreviewWaterMarkTask = value;
    }

    public final boolean getCalledFromWaterMarkTask() {
        return calledFromWaterMarkTask;
    }
    public final void setCalledFromWaterMarkTask(boolean value) {
        calledFromWaterMarkTask = value;
    }


    @Nullable
    public final HashMap<String, Integer> getBitmapData() {
        return bitmapData;
    }

    public final void setBitmapData(@Nullable HashMap<String, Integer> value) {
        bitmapData = value;
    }

    // Alert Message
    public String maxLimitMessage = "Maximum limit is reached";
    public final String getMaxLimitMessage() {
        return maxLimitMessage;
    }
    /**
     * Public with no setter, so only direct assignment changes it, like the other two message
     * fields; none of the three takes part in equals, hashCode or toString.
     */
    public String previewUnavailableMessage = "Preview is not available";

    public final String getPreviewUnavailableMessage() {
        return previewUnavailableMessage;
    }
    public String maxImageMessage = "Maximum number of images reached";

    public final String getMaxImageMessage() {
        return maxImageMessage;
    }

    /**
     * Starts as null and has no setter in this class, so getImagePaths returns null until
     * something assigns the field directly; callers must check for null.
     */
    public ArrayList<String> imagePaths = null;
    public final ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * Starts as JPEG; it is not a constructor parameter, so every constructor leaves it at JPEG.
     */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    @NotNull
    public final Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }
    public final void setCompressFormat(@NotNull Bitmap.CompressFormat compressFormat) {
        Intrinsics.checkParameterIsNotNull(compressFormat, "<set-?>");
        this.compressFormat = compressFormat;
    }

    /**
     * Starts at 80; the setter stores any int without checking its range.
     */
    public int compressQuality = 80;
    public final int getCompressQuality() {
        return compressQuality;
    }
    public final void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    /**
     * The three non-null strings are checked before any field is assigned, so a null argument
     * throws with that parameter's name, for example "defaultCamera", and leaves the object
     * unbuilt. baseFilePath and bitmapData may be null and pass unchecked.
     */
    public CameraConfiguration(int cameraTemplateId, int maxImage, @NotNull String defaultCamera, @NotNull String cameraPreviewResolution, @NotNull String imagePrefixName, boolean contrastBrightnessRequired, @Nullable String baseFilePath, boolean openGalleryView, boolean removeTransparency, boolean showPreviewWaterMarkTask, boolean calledFromWaterMarkTask, @Nullable HashMap<String, Integer> bitmapData) {

        Intrinsics.checkParameterIsNotNull(defaultCamera, "defaultCamera");
        Intrinsics.checkParameterIsNotNull(cameraPreviewResolution, "cameraPreviewResolution");
        Intrinsics.checkParameterIsNotNull(imagePrefixName, "imagePrefixName");
        this.cameraTemplateId = cameraTemplateId;
        this.maxImage = maxImage;
        this.defaultCamera = defaultCamera;
        this.cameraPreviewResolution = cameraPreviewResolution;
        this.imagePrefixName = imagePrefixName;
        this.contrastBrightnessRequired = contrastBrightnessRequired;
        this.baseFilePath = baseFilePath;
        this.openGalleryView = openGalleryView;
        this.removeTransparency = removeTransparency;
        this.showPreviewWaterMarkTask = showPreviewWaterMarkTask;
        this.calledFromWaterMarkTask = calledFromWaterMarkTask;
        this.bitmapData = bitmapData;
    }

    /**
     * Lists the twelve constructor fields in constructor order; compression settings, messages and
     * image paths are left out.
     */
    @Override
    public String toString() {
        return "CameraConfiguration(cameraTemplateId=" + cameraTemplateId + ", maxImage=" + maxImage + ", defaultCamera=" + defaultCamera + ", cameraPreviewResolution=" + cameraPreviewResolution + ", imagePrefixName=" + imagePrefixName + ", contrastBrightnessRequired=" + contrastBrightnessRequired + ", baseFilePath=" + baseFilePath + ", openGalleryView=" + openGalleryView + ", removeTransparency=" + removeTransparency + ", showPreviewWaterMarkTask=" + showPreviewWaterMarkTask + ", calledFromWaterMarkTask="+calledFromWaterMarkTask+", bitmapData=" + bitmapData + ")";

    }



    /**
     * Mask 4095 is 0xFFF, which sets all twelve bits from 0x1 to 0x800. Every argument passed here
     * is therefore replaced by its default, including the nulls given for the non-null strings,
     * before the checking constructor runs. The result is template 0, maxImage 1 and
     * showPreviewWaterMarkTask true.
     */
    public CameraConfiguration() {
        this((int)0, (int)0, (String)null, (String)null, (String)null, false, (String)null, false,
                false, false, false, (HashMap)null, (int)4095, (DefaultConstructorMarker)null);
    }

    // Each set bit in defaultsMask replaces the matching argument with its default value.
    public CameraConfiguration(int cameraTemplateId, int maxImage, String defaultCamera, String cameraPreviewResolution, String imagePrefixName, boolean contrastBrightnessRequired, String baseFilePath, boolean openGalleryView, boolean removeTransparency, boolean showPreviewWaterMarkTask, boolean calledFromWaterMarkTask, HashMap bitmapData, int defaultsMask, DefaultConstructorMarker marker) {
        // Defaults per bit: 0x1 template 0, 0x2 maxImage 1, 0x4 SizeConstants.BACK_CAMERA, 0x8
        // "480*640", 0x10 empty prefix, 0x20 false, 0x40 null path, 0x80 false, 0x100 false, 0x200
        // true, 0x400 false, 0x800 null map. For example, mask 0x202 keeps every argument except
        // maxImage (becomes 1) and showPreviewWaterMarkTask (becomes true).
        this((defaultsMask & 1) != 0 ? 0 : cameraTemplateId, (defaultsMask & 2) != 0 ? 1 : maxImage,
                (defaultsMask & 4) != 0 ? SizeConstants.BACK_CAMERA : defaultCamera,
                (defaultsMask & 8) != 0 ? "480*640" : cameraPreviewResolution,
                (defaultsMask & 0x10) != 0 ? "" : imagePrefixName,
                (defaultsMask & 0x20) != 0 ? false : contrastBrightnessRequired,
                (defaultsMask & 0x40) != 0 ? null : baseFilePath,
                (defaultsMask & 0x80) != 0 ? false : openGalleryView,
                (defaultsMask & 0x100) != 0 ? false : removeTransparency,
                (defaultsMask & 0x200) == 0 ? showPreviewWaterMarkTask : true,
                (defaultsMask & 0x400) == 0 ? calledFromWaterMarkTask : false,
                (defaultsMask & 0x800) == 0 ? bitmapData : null);
    }

    /**
     * Builds a 31-multiplier chain over the same twelve fields that equals compares, so equal
     * objects hash alike; booleans add 1 or 0 and null references add 0.
     * Integer.valueOf(x).hashCode() is x, so template 2 and maxImage 3 give (2*31+3)*31 = 2015
     * before defaultCamera's hash is added.
     */
    @Override
    public int hashCode() {
        int result = (Integer.valueOf(this.cameraTemplateId).hashCode() * 31
                + Integer.valueOf(this.maxImage).hashCode()) * 31;
        String text = this.defaultCamera;
        int hash = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.cameraPreviewResolution;
        hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
        text = this.imagePrefixName;
        hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
        boolean flag = this.contrastBrightnessRequired;
        int flagHash = flag ? 1 : 0;
        hash = (hash + flagHash) * 31;
        text = this.baseFilePath;
        hash = (hash + (text != null ? text.hashCode() : 0)) * 31;
        flag = this.openGalleryView;
        flagHash = flag ? 1 : 0;
        hash = (hash + flagHash) * 31;
        flag = this.removeTransparency;
        flagHash = flag ? 1 : 0;
        hash = (hash + flagHash) * 31;
        flag = this.showPreviewWaterMarkTask;
        flagHash = flag ? 1 : 0;
        hash = (hash + flagHash) * 31;
        flag = this.calledFromWaterMarkTask;
        flagHash = flag ? 1 : 0;
        hash = (hash + flagHash) * 31;
        HashMap<String, Integer> map = this.bitmapData;
        // The last term is added without a further multiply by 31, closing the chain.
        return hash + (map != null ? map.hashCode() : 0);
    }

    /**
     * Compares the same twelve fields as hashCode, using Intrinsics.areEqual for references so two
     * nulls count as equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // An identical reference skips all checks and returns true; null or any other type falls
        // through to false.
        if (this != other) {
            if (other instanceof CameraConfiguration) {
                CameraConfiguration that = (CameraConfiguration)other;
                if (this.cameraTemplateId == that.cameraTemplateId
                        && this.maxImage == that.maxImage
                        && Intrinsics.areEqual(this.defaultCamera, that.defaultCamera)
                        && Intrinsics.areEqual(this.cameraPreviewResolution, that.cameraPreviewResolution)
                        && Intrinsics.areEqual(this.imagePrefixName, that.imagePrefixName)
                        && this.contrastBrightnessRequired == that.contrastBrightnessRequired
                        && Intrinsics.areEqual(this.baseFilePath, that.baseFilePath)
                        && this.openGalleryView == that.openGalleryView
                        && this.removeTransparency == that.removeTransparency
                        && this.showPreviewWaterMarkTask == that.showPreviewWaterMarkTask
                        && this.calledFromWaterMarkTask == that.calledFromWaterMarkTask
                        && Intrinsics.areEqual(this.bitmapData, that.bitmapData)) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }
}
