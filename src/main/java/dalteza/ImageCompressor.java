package dalteza;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the image at a file path scaled to at most [maxWidth] x [maxHeight]
 * (capped at 612 x 816), rotates it by [rotation] when asked to, optionally
 * raises its contrast, compresses it with [quality] and [format] and writes
 * the bytes to the target path, or back to the source file when no target
 * path is given.
 */
public final class ImageCompressor extends ImageProcessor {
    @Nullable
    public Integer maxWidth;
    @Nullable
    public Integer maxHeight;
    public int quality;
    @NotNull
    public Bitmap.CompressFormat format;
    public boolean applyContrast;
    public int rotation;

    static {
        new Companion(null);
    }

    public ImageCompressor(boolean applyContrast) {
        super();
        this.applyContrast = applyContrast;
        this.format = Bitmap.CompressFormat.WEBP;
        this.quality = 80;
    }

    public final void setMaxWidth(@Nullable Integer maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final void setMaxHeight(@Nullable Integer maxHeight) {
        this.maxHeight = maxHeight;
    }

    public final Bitmap adjustContrast(Bitmap originalBitmap) {
        // Create an empty bitmap of the same size and config
        Bitmap bmpMonochrome = Bitmap.createBitmap(
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                originalBitmap.getConfig()
        );
        // Get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bmpMonochrome);

        // Create a paint with black color
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);


        // Create a color matrix that scales the RGB channels by 1.5
        // and shifts them by -50, then apply it to the paint
        ColorMatrix ma = new ColorMatrix();
        ma.set(new float[]{
                1.5f, 0, 0 , 0, -50,
                0, 1.5f, 0, 0, -50,
                0, 0, 1.5f, 0, -50,
                0, 0, 0, 1f, 0
        });

        // Create a color filter with color matrix
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(ma);
        paint.setColorFilter(filter);

        // Draw the original bitmap onto the new bitmap
        // With applied paint ( color filter )
        canvas.drawBitmap(originalBitmap, new Matrix(), paint);
        Intrinsics.areEqual(bmpMonochrome, "alteredBitmap");

        // Return the adjusted bitmap
        return bmpMonochrome;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    public final void setFormat(@NotNull Bitmap.CompressFormat format) {
        Intrinsics.checkParameterIsNotNull(format, "<set-?>");
        this.format = format;
    }

    @Override
    public void compressImage(@NotNull String filePath, @Nullable String targetFilePath, boolean rotate) {
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        if (filePath.length() == 0) {
            return;
        }

        try {
            Integer cappedValue;
            if (this.maxWidth != null) {
                Integer currentWidth = this.maxWidth;
                if (currentWidth == null) {
                    Intrinsics.throwNpe();
                }

                if (currentWidth.intValue() <= 612) {
                    cappedValue = this.maxWidth;
                } else {
                    cappedValue = 612;
                }
            } else {
                cappedValue = 612;
            }

            this.maxWidth = cappedValue;
            if (this.maxHeight != null) {
                Integer currentHeight = this.maxHeight;
                if (currentHeight == null) {
                    Intrinsics.throwNpe();
                }

                if (currentHeight.intValue() <= 816) {
                    cappedValue = this.maxHeight;
                } else {
                    cappedValue = 816;
                }
            } else {
                cappedValue = 816;
            }

            this.maxHeight = cappedValue;
            Bitmap imageBitmap = ImageUtility.Companion.decodeSampledBitmap(filePath, this.maxWidth, this.maxHeight, true);
            if (imageBitmap != null) {
                if (rotate) imageBitmap = ImageUtility.Companion.rotateBitmap(imageBitmap, this.rotation);

                if (this.applyContrast) {
                    imageBitmap = this.adjustContrast(imageBitmap);
                }

                byte[] compressedBytes = this.compressToBytes(imageBitmap, this.quality);
                String bufferDescription = "" + compressedBytes.toString();
                boolean noTargetPath;
                if (targetFilePath != null) {
                    if (targetFilePath.length() == 0) {
                        noTargetPath = true;
                    } else {
                        noTargetPath = false;
                    }
                } else {
                    noTargetPath = true;
                }

                String outputPath = filePath;
                if (!noTargetPath) {
                    outputPath = targetFilePath;
                }

                File outputFile = new File(outputPath);
                ImageUtility.Companion.saveToFile(compressedBytes, outputFile);
            }
        } catch (Exception exception) {
        }

    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final byte[] compressToBytes(Bitmap image, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(this.format, quality, outputStream);
        byte[] buffer = outputStream.toByteArray();
        Intrinsics.areEqual(buffer, "buffer.toByteArray()");
        return buffer;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
