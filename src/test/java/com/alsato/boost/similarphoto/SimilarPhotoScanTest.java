package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;


import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.recyclebin.db.RecycleBinDatabase;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoContract;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the cleaner screen is shown by its presenter. */
    private final class Screen implements SimilarPhotoContract.View {
        Boolean granted;
        List<PhotoGroup> found;
        long foundSize;
        List<PhotoGroup> left;
        int moved = -1;

        @Override public Context getContext() { return app; }
        @Override public void setPermissionGranted(boolean granted) { this.granted = granted; }
        @Override public void onScanStarted() { }
        @Override public void onScanFinished() { }
        @Override public void onDeleteFinished() { }
        @Override public void showPhotoGroups(List<PhotoGroup> photoGroup) { }
        @Override public void showScanResult(List<PhotoGroup> groups, long size) { found = groups; foundSize = size; }
        @Override public void showDeleteCount(int successCount) { }
        @Override public void showDeleteResult(List<PhotoGroup> groups, long size, int count) { left = groups; moved = count; }
        @Override public void showDeleteProgress(String photoName, int progress) { }
        @Override public void showScanProgress(int total, int done) { }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void scanGroupsSimilarPhotosKeepsTheSharpestAndMovesTheOthersToTheRecycleBin() throws Exception {
        File sharp = Photos.write(app, "sharp.jpg", Photos.checker(0, 0), Photos.T0);
        Photos.writeUndecodable(app, "broken.jpg", Photos.T0 + 1000);
        File soft = Photos.write(app, "soft.jpg", Photos.checker(8, 0), Photos.T0 + 2000);
        Photos.write(app, "other.jpg", Photos.disk(), Photos.T0 + 30_000);
        Photos.write(app, "alone.jpg", Photos.checker(0, 0), Photos.T0 + 3_600_000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Screen screen = new Screen();
        SimilarPhotoMainPresenter presenter = new SimilarPhotoMainPresenter();
        presenter.takeView(screen);
        presenter.checkPermissions();
        assertTrue(screen.granted);
        presenter.startScan();
        // The broken photo neither stops nor hangs the scan.
        await(() -> screen.found != null);

        assertEquals(1, screen.found.size());
        PhotoGroup group = screen.found.get(0);
        Set<File> files = new HashSet<>();
        for (PhotoItem photo : group.photos) {
            files.add(photo.file);
            assertEquals(96, photo.width);
        }
        assertEquals(Set.of(sharp, soft), files);
        assertEquals(sharp, group.getBestPhoto().file);
        assertEquals(sharp.length() + soft.length(), screen.foundSize);

        // The screen preselects all but the best; the clean moves them to the recycle bin.
        Set<PhotoItem> selected = new HashSet<>(group.photos);
        selected.remove(group.getBestPhoto());
        presenter.deletePhotos(selected);
        await(() -> screen.moved >= 0);

        assertEquals(1, screen.moved);
        assertTrue(screen.left.isEmpty());
        assertTrue(sharp.exists());
        assertFalse(soft.exists());
        try (Cursor row = RecycleBinDatabase.getInstance(app).getReadableDatabase().query(
                "photo_recycle_bin", null, null, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(soft.getAbsolutePath(), row.getString(row.getColumnIndex("source_path")));
            assertTrue(PhotoRecycleBin.getRecycleBinFile(app, row.getString(row.getColumnIndex("uuid"))).exists());
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(soft.getAbsolutePath()));
        presenter.dropView();
    }
}
