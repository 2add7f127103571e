package com.alsato.boost.applock.business.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Display;

/**
 * Takes one still photo with a camera facing the given way, without showing a preview, and
 * hands it to the callback upright for the display's rotation.
 */
public abstract class PhotoTaker {

    public enum Facing {
        FRONT, BACK
    }

    public interface Callback {
        void onError(int errorCode);

        void onPhoto(Bitmap photo);
    }

    /** No camera faces the asked way. */
    public static final int ERROR_NO_CAMERA = 1;
    /** The camera could not be opened (in use, or no permission). */
    public static final int ERROR_OPEN_FAILED = 2;
    /** The camera opened but taking or decoding the picture failed. */
    public static final int ERROR_CAPTURE_FAILED = 3;

    protected final Callback callback;

    protected PhotoTaker(Callback callback) {
        this.callback = callback;
    }

    public abstract void takePhoto(Display display, Facing facing);

    /**
     * Degrees to turn a sensor picture so that it stands upright on the display.
     */
    protected static int uprightRotation(Display display, int sensorOrientation, boolean front) {
        int displayDegrees = display == null ? 0 : display.getRotation() * 90;
        if (front) {
            return (sensorOrientation + displayDegrees) % 360;
        }
        return (sensorOrientation - displayDegrees + 360) % 360;
    }

    protected static Bitmap rotate(Bitmap bitmap, int degrees, boolean mirror) {
        if (degrees == 0 && !mirror) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
