package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;


import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoContract;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the cleaner screen is shown of the scan by its presenter. */
    private final class Screen implements SimilarPhotoContract.View {
        List<PhotoGroup> found;

        @Override public Context getContext() { return app; }
        @Override public void setPermissionGranted(boolean granted) { }
        @Override public void onScanStarted() { }
        @Override public void onScanFinished() { }
        @Override public void onDeleteFinished() { }
        @Override public void showPhotoGroups(List<PhotoGroup> photoGroup) { }
        @Override public void showScanResult(List<PhotoGroup> groups, long size) { found = groups; }
        @Override public void showDeleteCount(int successCount) { }
        @Override public void showDeleteResult(List<PhotoGroup> groups, long size, int count) { }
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
    public void scanGroupsOnlySimilarPhotosTakenCloseInTimeAndSkipsABrokenOne() throws Exception {
        File sharp = Photos.write(app, "sharp.jpg", Photos.checker(0, 0), Photos.T0);
        Photos.writeUndecodable(app, "broken.jpg", Photos.T0 + 1000);
        File soft = Photos.write(app, "soft.jpg", Photos.checker(8, 0), Photos.T0 + 2000);
        Photos.write(app, "other.jpg", Photos.disk(), Photos.T0 + 30_000);
        Photos.write(app, "alone.jpg", Photos.checker(0, 0), Photos.T0 + 3_600_000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Screen screen = new Screen();
        SimilarPhotoMainPresenter presenter = new SimilarPhotoMainPresenter();
        presenter.takeView(screen);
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
        presenter.dropView();
    }
}
