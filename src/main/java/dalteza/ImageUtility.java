/*
 * Decodes image files into bitmaps, with optional power-of-two downsampling and EXIF-based
 * rotation, and masks bitmaps to a bar, circle or square shape. All work sits in the nested
 * BitmapProcessor, reached through the static Companion: decodeSampledBitmap reads bounds, gets a
 * sample size from calculateInSampleSize, decodes, then rotates via getRotationAngle and
 * rotateBitmap, while applyShapeMask may pass its result to trimBorders. Decode and file-write
 * failures are caught inside.
 */
package dalteza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageUtility {

    /**
     * Shape codes matched by applyShapeMask; they are not final, so the match uses their values at
     * call time.
     */
    public static int SHAPE_CIRCLE = 2;
    public static int SHAPE_SQUARE = 1;
    public static int SHAPE_BAR = 4;
    @NotNull
    public static String tag = "ImageUtility";

    public static final BitmapProcessor Companion = new BitmapProcessor(null);

    public static final class BitmapProcessor {
        public BitmapProcessor() {
        }

        public BitmapProcessor(DefaultConstructorMarker marker) {
            this();
        }

        // Applies the default values of the arguments whose bits are set in mask.
        @Nullable
        public static Bitmap decodeSampledBitmap$default(BitmapProcessor processor, String filePath, Integer reqWidth, Integer reqHeight, boolean autoRotate, int mask, Object unused) {
            // Bit 1 is not tested, so filePath passes as given; mask 6 nulls both sizes and so
            // turns off downsampling.
            if ((mask & 2) != 0) {
                reqWidth = null;
            }

            if ((mask & 4) != 0) {
                reqHeight = null;
            }

            if ((mask & 8) != 0) {
                autoRotate = false;
            }

            return processor.decodeSampledBitmap(filePath, reqWidth, reqHeight, autoRotate);
        }

        /**
         * Pairs the long side with reqHeight and the short side with reqWidth, so orientation does
         * not matter, and doubles the sample size while one more halving would keep both sides at
         * or above the request; an image within both limits gets 1.
         */
        public final int calculateInSampleSize(@NotNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
            int shortSide;
            int longSide;
            Intrinsics.checkParameterIsNotNull(options, "options");
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;
            if (width > height) {
                longSide = width;
                shortSide = height;
            } else {
                longSide = height;
                shortSide = width;
            }
            if (longSide > reqHeight || shortSide > reqWidth) {
                int halfLongSide = longSide / 2;
                int halfShortSide = shortSide / 2;
                // Example: 4000 by 3000 with reqWidth 800 and reqHeight 1000 halves to 2000 and
                // 1500; at 1 both pass, so 2; at 2 the short half is 750, below 800, so 2 is
                // returned and the decode is 2000 by 1500.
                while (halfLongSide / inSampleSize >= reqHeight && halfShortSide / inSampleSize >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }

        /**
         * Returns 0 when the EXIF data cannot be read or the Orientation tag is absent, since a
         * missing tag reads as 1; otherwise the mapping below applies.
         */
        public final int getRotationAngle(String filePath) {
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(filePath);
            } catch (IOException e) {
                String tag = getTag();
                String message = e.getMessage();
                exifInterface = null;
            }
            if (exifInterface != null) {
                int attributeInt = exifInterface.getAttributeInt("Orientation", 1);
                // 6, 3 and 8 map to 90, 180 and 270. 0 (undefined) and values not listed stay at 0.
                int angle = attributeInt == 6 ? 90 : 0;
                if (attributeInt == 3) {
                    angle = 180;
                }
                if (attributeInt == 8) {
                    angle = 270;
                }
                if (attributeInt == 0) {
                    angle = 0;
                }
                String tag2 = getTag();
                StringBuilder sb = new StringBuilder();
                sb.append("rotation angle ");
                sb.append(angle);
                sb.append(" for file path ");
                sb.append(filePath);
                return angle;
            }
            return 0;
        }

        @NotNull
        public final Bitmap trimBorders(@NotNull Bitmap bitmap) {
            Intrinsics.checkParameterIsNotNull(bitmap, "bmp");
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int left = 0;
            leftScan:
            for (int x = 0; x < width && left == 0; x++) {
                for (int y = 0; y < height; y++) {
                    if (bitmap.getPixel(x, y) != 0) {
                        left = x;
                        break leftScan;
                    }
                }
            }
            int right = 0;
            for (int x = width - 1; x >= 0 && right == 0; x--) {
                for (int y = 0; y < height; y++) {
                    if (bitmap.getPixel(x, y) != 0) {
                        right = x;
                        break;
                    }
                }
            }
            int top = 0;
            topScan:
            for (int y = 0; y < height && top == 0; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitmap.getPixel(x, y) != 0) {
                        top = y;
                        break topScan;
                    }
                }
            }
            // Example: content in columns 10 to 49 and rows 5 to 24 gives a 40 by 20 crop at (10,
            // 5). With no non-zero pixel all edges stay 0 and the result is the top-left pixel
            // alone.
            int bottom = 0;
            for (int y = height - 1; y >= 0 && bottom == 0; y--) {
                for (int x = 0; x < width; x++) {
                    if (bitmap.getPixel(x, y) != 0) {
                        bottom = y;
                        break;
                    }
                }
            }
            // The crop is right - left + 1 wide and bottom - top + 1 high.
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
            Intrinsics.checkExpressionValueIsNotNull(createBitmap, "Bitmap.createBitmap(\n   \u2026startHeight\n            )");
            return createBitmap;
        }

        @NotNull
        public final Bitmap rotateBitmap(@NotNull Bitmap bitmap, float degrees) {
            Intrinsics.checkParameterIsNotNull(bitmap, "source");
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Intrinsics.checkExpressionValueIsNotNull(createBitmap, "rotatedBitmap");
            return createBitmap;
        }

        @NotNull
        public final Bitmap applyShapeMask(@NotNull Bitmap finalRotatedImage, int shape, boolean trim) {
            Path path;
            Intrinsics.checkParameterIsNotNull(finalRotatedImage, "finalRotatedImage");
            Bitmap createBitmap = Bitmap.createBitmap(finalRotatedImage.getWidth(), finalRotatedImage.getHeight(), Bitmap.Config.ARGB_8888);
            int barShape = SHAPE_BAR;
            if (shape == barShape) {
                Intrinsics.checkExpressionValueIsNotNull(createBitmap, "output");
                // Bar: centred rectangle two thirds of the width wide and one fifth of the height
                // high, shifted 1 pixel right and down; 300 by 200 gives corners (51, 81) and
                // (251, 121).
                int centerX = createBitmap.getWidth() / 2;
                int centerY = createBitmap.getHeight() / 2;
                int halfWidth = createBitmap.getWidth() / 3;
                int halfHeight = createBitmap.getHeight() / 10;
                path = new Path();
                float x = (float) centerX;
                float halfW = (float) halfWidth;
                float offset = 1.0f;
                float y = (float) centerY;
                float halfH = (float) halfHeight;
                path.addRect(x - halfW + offset, y - halfH + offset, x + halfW + offset, y + halfH + offset, Path.Direction.CW);
                path.setFillType(Path.FillType.WINDING);
            } else {
                int circleShape = SHAPE_CIRCLE;
                if (shape == circleShape) {
                    Intrinsics.checkExpressionValueIsNotNull(createBitmap, "output");
                    // Circle: radius is 0.4 of the width whatever the height, so on an image
                    // shorter than 0.8 of its width it is cut at top and bottom; width 300 gives
                    // 120.
                    int centerX = createBitmap.getWidth() / 2;
                    int centerY = createBitmap.getHeight() / 2;
                    float radius = ((float) createBitmap.getWidth()) / 2.5f;
                    path = new Path();
                    path.addCircle((float) centerX, (float) centerY, radius, Path.Direction.CW);
                } else {
                    int squareShape = SHAPE_SQUARE;
                    if (shape == squareShape) {
                        Intrinsics.checkExpressionValueIsNotNull(createBitmap, "output");
                        // Square: left and top are (centre minus 2/5 of the side) / 1.5, right and
                        // bottom are centre plus 2/5 plus 1; 300 by 200 gives 20, about 13.3, 271
                        // and 181.
                        int centerX = createBitmap.getWidth() / 2;
                        int centerY = createBitmap.getHeight() / 2;
                        int halfWidth = (createBitmap.getWidth() * 2) / 5;
                        int halfHeight = (createBitmap.getHeight() * 2) / 5;
                        path = new Path();
                        path.addRect((((float) centerX) - ((float) halfWidth)) / 1.5f, (((float) centerY) - ((float) halfHeight)) / 1.5f, (((float) centerX) + ((float) halfWidth)) + 1.0f, (((float) centerY) + ((float) halfHeight)) + 1.0f, Path.Direction.CW);
                    } else {
                        path = null;
                    }
                }
            }
            if (path == null) {
                return finalRotatedImage;
            }
            Canvas canvas = new Canvas(createBitmap);
            // Flag 1 is anti-aliasing; the red never shows, as only the shape's alpha matters to
            // the SRC_IN step.
            Paint paint = new Paint(1);
            paint.setColor(Color.RED);
            if (path != null) {
                path.setFillType(Path.FillType.WINDING);
                canvas.drawPath(path, paint);
                // SRC_IN keeps the image only where the shape was already drawn, scaled by its
                // alpha, so the path must be drawn first.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(finalRotatedImage, 0.0f, 0.0f, paint);
                if (trim) {
                    Intrinsics.checkExpressionValueIsNotNull(createBitmap, "output");
                    createBitmap = trimBorders(createBitmap);
                }
                Intrinsics.checkExpressionValueIsNotNull(createBitmap, "output");
                return createBitmap;
            }
            Intrinsics.throwNpe();
            throw null;
        }

        @Nullable
        public final Bitmap decodeSampledBitmap(@NotNull String filePath, @Nullable Integer reqWidth, @Nullable Integer reqHeight, boolean autoRotate) {
            Intrinsics.checkParameterIsNotNull(filePath, "filePath");
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (!(reqWidth == null || reqHeight == null)) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                }
                // Must be cleared before the real decode, or decodeFile would only fill the sizes
                // and return no bitmap.
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                if (autoRotate) {
                    int rotationAngle = getRotationAngle(filePath);
                    if (rotationAngle != 0) {
                        // A null decode with a non-zero angle fails this check; the catch below
                        // turns that, like any exception, into a null result.
                        Intrinsics.checkExpressionValueIsNotNull(bitmap, "bitmap");
                        bitmap = rotateBitmap(bitmap, rotationAngle);
                    }
                }
                return bitmap;
            } catch (Exception e) {
                String tag = getTag();
                String message = e.getMessage();
                return null;
            }
        }

        @NotNull
        public final String getTag() {
            return ImageUtility.getTag();
        }

        /**
         * Overwrites file with the whole array; no IOException reaches the caller. If opening
         * fails there is no stream and the method returns; if only the write fails, the stream is
         * still closed below.
         */
        public final void saveToFile(@NotNull byte[] bytes, @NotNull File file) {
            Intrinsics.checkParameterIsNotNull(bytes, "bytes");
            Intrinsics.checkParameterIsNotNull(file, "file");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bytes);
            } catch (IOException e) {
                String tag = getTag();
                e.toString();
                if (fileOutputStream == null) {
                    return;
                }
            }
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                String tag2 = Companion.getTag();
                e.toString();
            }
        }
    }

    /**
     * Returns the public, non-final tag field, so a reassignment is seen by both getTag methods.
     */
    @NotNull
    public static final String getTag() {
        return tag;
    }
}
