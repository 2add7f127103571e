package com.alsato.boost.similarphoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.alsato.boost.similarphoto.recyclebin.db.RecycleBinDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The test's own photos: JPEG files with an EXIF taken time, listed in Robolectric's media store.
 */
public final class Photos {

    /** 2024-05-01 10:00:00 local time: EXIF times have whole seconds. */
    public static final long T0 = parse("2024:05:01 10:00:00");

    private Photos() {
    }

    public static long parse(String exifTime) {
        try {
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exifTime).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Lists a JPEG taken at takenTime in the media store, which places it under DCIM/Camera, and
     * writes the bitmap to it with that EXIF time.
     */
    public static File write(Context context, String name, Bitmap bitmap, long takenTime) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME,
                new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(takenTime)));
        exif.saveAttributes();
        decodeOnce(file);
        return file;
    }

    /**
     * Robolectric's native image decoder sets itself up on its first use, and threads that reach
     * that set-up together can lock each other: the first decode is done here, on one thread.
     */
    private static void decodeOnce(File file) {
        BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * A listed photo whose file keeps its EXIF block but no image: it has a taken time and can't
     * be decoded.
     */
    public static File writeUndecodable(Context context, String name, long takenTime) throws IOException {
        File file = write(context, name, checker(0, 0), takenTime);
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // SOI, then the APP1 (EXIF) segment whose length follows its marker, then EOI.
        int app1End = 4 + ((bytes[4] & 0xFF) << 8 | (bytes[5] & 0xFF));
        byte[] broken = java.util.Arrays.copyOf(bytes, app1End + 2);
        broken[app1End] = (byte) 0xFF;
        broken[app1End + 1] = (byte) 0xD9;
        java.nio.file.Files.write(file.toPath(), broken);
        return file;
    }

    /**
     * A photo that sits in the recycle bin since deletedTime: its file under the bin's uuid name and
     * the bin's row pointing back to where it came from.
     */
    public static RecycledPhotoRecord recycled(Context context, String name, long deletedTime) throws IOException {
        RecycledPhotoRecord record = new RecycledPhotoRecord();
        record.uuid = UUID.randomUUID().toString();
        record.sourcePath = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name).getAbsolutePath();
        record.deletedTime = deletedTime;
        // The folder it was taken from is still there.
        new File(record.sourcePath).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(PhotoRecycleBin.getRecycleBinFile(context, record.uuid))) {
            checker(0, 0).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        decodeOnce(PhotoRecycleBin.getRecycleBinFile(context, record.uuid));
        ContentValues values = new ContentValues();
        values.put("source_path", record.sourcePath);
        values.put("uuid", record.uuid);
        values.put("deleted_time", deletedTime);
        record.id = RecycleBinDatabase.getInstance(context).getWritableDatabase().insert("photo_recycle_bin", null, values);
        return record;
    }

    public static int binRows(Context context) {
        try (Cursor cursor = RecycleBinDatabase.getInstance(context).getReadableDatabase()
                .query("photo_recycle_bin", null, null, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** A 96x96 scene: 12 px squares; blur > 0 softens every edge by a box of that radius. */
    public static Bitmap checker(int blur, int shift) {
        int n = 96;
        int[] px = new int[n * n];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int sum = 0;
                int count = 0;
                for (int dy = -blur; dy <= blur; dy++) {
                    for (int dx = -blur; dx <= blur; dx++) {
                        int sx = Math.max(0, Math.min(n - 1, x + dx));
                        int sy = Math.max(0, Math.min(n - 1, y + dy));
                        sum += ((sx / 12 + sy / 12) % 2 == 0 ? 230 : 20) + (sx * 20 / n) + shift;
                        count++;
                    }
                }
                int v = Math.max(0, Math.min(255, sum / count));
                px[y * n + x] = 0xFF000000 | (v << 16) | (v << 8) | v;
            }
        }
        return Bitmap.createBitmap(px, n, n, Bitmap.Config.ARGB_8888);
    }

    /** A 96x96 scene unlike the checker: a bright disk on a dark ground. */
    public static Bitmap disk() {
        int n = 96;
        int[] px = new int[n * n];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int dx = x - 60;
                int dy = y - 40;
                int v = dx * dx + dy * dy < 900 ? 240 : 30;
                px[y * n + x] = 0xFF000000 | (v << 16) | (v << 8) | v;
            }
        }
        return Bitmap.createBitmap(px, n, n, Bitmap.Config.ARGB_8888);
    }
}
