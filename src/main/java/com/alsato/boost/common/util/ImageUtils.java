/*
 * Bitmap helpers for choosing a decode sample size, mirroring a rotated bitmap and reading EXIF
 * data. decodeUprightBitmap measures the file first, decodes a thumbnail-sized sample, then reads
 * the EXIF orientation and rotates the pixels so the image displays upright, recycling the
 * intermediate bitmap only when a new one was made.
 */
package com.alsato.boost.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.welvelix.common.ThLogger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class
 */
public class ImageUtils {

    private static final ThLogger log = ThLogger.forClass(ImageUtils.class);

    /**
     * Calculates an inSampleSize so that the decoded image has at most maxSize pixels.
     * A maxSize of -1 means no limit. Results up to 8 are rounded up to a power of 2,
     * larger ones to a multiple of 8.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        int width = options.outWidth;
        int height = options.outHeight;

        double area = (double) width * height;
        // The square root turns the area ratio into a per-side factor: 4000x3000 with maxSize
        // 1,000,000 gives sqrt(12) ≈ 3.46, rounded up to 4.
        int result = (maxSize == -1) ? 1 : (int) Math.ceil(Math.sqrt(area / maxSize));
        if (result <= 128 && maxSize == -1) {
            result = 1;
        }
        // Small factors go up to the next power of 2 (3 becomes 4); larger ones round up to a
        // multiple of 8 (10 becomes 16).
        if (result <= 8) {
            int power = 1;
            while (power < result) {
                power = power << 1;
            }
            return power;
        } else {
            return (result + 7) / 8 * 8;
        }
    }

    public static Bitmap rotateAndFlip(Bitmap originalBitmap, float angle) {
        Bitmap result;

        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // Applied after the rotation, this mirrors the rotated image horizontally; the final true
        // asks for filtering.
        matrix.postScale(-1, 1);
        result = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

        return result;
    }

    public static long getExifDateTime(File file) {
        // Stays 0 when the tag is missing, the file cannot be read or the text does not parse, so
        // callers get 0 rather than an exception.
        long dataTaken = 0;
        try {
            // The pattern has no zone, so the EXIF text is read as a time in the device's default
            // time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTime != null) {
                Date dateData = simpleDateFormat.parse(dateTime);
                dataTaken = dateData.getTime();
            }
        } catch (IOException e) {
            log.error(e);
        } catch (ParseException e) {
            log.info(e.getMessage());
        }

        return dataTaken;
    }

    private static int getExifOrientation(File file) {
        // Stays 0 on read errors, the same as the default used when the tag is absent; 0 matches
        // no rotation case in decodeUprightBitmap.
        int result = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());

            result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            log.error(e);
        }

        return result;
    }

    public static Bitmap decodeUprightBitmap(File file) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
        int originalHeight = bitmapOptions.outHeight;
        int originalWidth = bitmapOptions.outWidth;
        int inSampleSize = 1;

        int thumbnailDimension = 128;
        if (originalHeight > thumbnailDimension || originalWidth > thumbnailDimension) {
            // Each side is divided by 128 and rounded: 4000x3000 gives 31 and 23, and the smaller
            // is kept so the shorter side stays about 128 or more.
            int halfHeight = Math.round(originalHeight / (float) thumbnailDimension);
            int halfWidth = Math.round(originalWidth / (float) thumbnailDimension);
            inSampleSize = (halfHeight < halfWidth) ? halfHeight : halfWidth;
        }
        bitmapOptions.inSampleSize = inSampleSize;
        bitmapOptions.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
        } catch (OutOfMemoryError e) {
            log.error(e);
            return null;
        }

        int orientation = getExifOrientation(file);
        Bitmap result;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90, 0, 0);
                matrix.postTranslate(-bitmap.getHeight(), 0);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180, 0, 0);
                matrix.postTranslate(-bitmap.getWidth(), -bitmap.getHeight());
            } else {
                matrix.postRotate(270, 0, 0);
                matrix.postTranslate(0, -bitmap.getWidth());
            }
            // createBitmap sizes the output to the transformed bounds, so 90 and 270 swap width
            // and height.
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } else {
            result = bitmap;
        }

        // The decoded bitmap is recycled only when a rotated copy replaced it; an unrotated result
        // is that same bitmap and must stay usable.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
