package com.alsato.boost.chargemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.chargemonitor.ui.activity.ChooseRingtoneActivity;
import com.alsato.boost.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChooseRingtoneTest {

    /** The device's notification sounds: two of the test's own. */
    public static class SoundsProvider extends ContentProvider {
        static final String[] TITLES = {"Chime", "Ding"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (projection == null) {
                projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
                return cursor;
            }
            long onlyId = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")
                    ? Long.parseLong(uri.getLastPathSegment()) : -1;
            for (int i = 0; i < TITLES.length; i++) {
                if (onlyId >= 0 && onlyId != i + 1) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    if (column.startsWith("\"")) {
                        row[c] = column.substring(1, column.length() - 1);
                    } else if (column.equals(MediaStore.Audio.Media._ID)) {
                        row[c] = i + 1;
                    } else {
                        row[c] = TITLES[i];
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The sounds are read on a background thread and shown on the main one. */
    private static void waitForList(RecyclerView list) {
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void theSoundsAreListedAndTheTappedOneIsReturned() {
        Robolectric.setupContentProvider(SoundsProvider.class, MediaStore.AUTHORITY);
        for (int id = 1; id <= SoundsProvider.TITLES.length; id++) {
            Uri sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(id));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseRingtoneActivity.class)
                .putExtra("current_ringtone_uri", Uri.parse("content://none"));
        ChooseRingtoneActivity activity = Robolectric.buildActivity(ChooseRingtoneActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_ringtones);
        waitForList(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        View none = list.getChildAt(0);
        assertEquals(View.VISIBLE, none.findViewById(com.alsato.boost.res.R.id.iv_check).getVisibility());
        View ding = list.getChildAt(2);
        assertEquals("Ding", ((TextView) ding.findViewById(com.alsato.boost.res.R.id.tv_file_name)).getText().toString());

        ding.performClick();
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri picked = shadowOf(activity).getResultIntent().getData();
        assertNotNull(picked);
        assertEquals("2", picked.getLastPathSegment());
    }
}
