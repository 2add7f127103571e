package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.similarphoto.model.DaysLeftGroup;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.alsato.boost.similarphoto.recyclebin.db.RecycleBinDatabase;
import com.alsato.boost.similarphoto.ui.activity.PhotoRecycleBinActivity;
import com.alsato.boost.similarphoto.ui.activity.RecycledPhotoPreviewActivity;
import com.alsato.boost.similarphoto.ui.adapter.RecycledPhotoAdapter;
import com.welvelix.common.ui.view.PartialCheckBox;
import com.welvelix.common.util.UrlEncoder;

import dcmobile.welvelix.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRecycleBinTest {

    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyTheBin() {
        // The bin's database is one per process, and one process runs all tests of this class.
        RecycleBinDatabase.getInstance(app).getWritableDatabase().delete("photo_recycle_bin", null, null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theBinListsPhotosByDaysLeftRestoresThemAndDeletesThemForGood() throws Exception {
        long now = System.currentTimeMillis();
        RecycledPhotoRecord fresh = Photos.recycled(app, "fresh.jpg", now - DAY / 2);
        RecycledPhotoRecord old = Photos.recycled(app, "old.jpg", now - 5 * DAY - DAY / 2);
        Photos.recycled(app, "expired.jpg", now - 8 * DAY);

        PhotoRecycleBinActivity bin = Robolectric.buildActivity(PhotoRecycleBinActivity.class,
                new Intent(app, PhotoRecycleBinActivity.class)).setup().get();
        RecyclerView list = bin.findViewById(R.id.trv_recycled_photos);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Rows: "2 days left", old; "7 days left", fresh. The expired photo is not listed.
        assertEquals(app.getString(R.string.left_day, 2),
                ((TextView) row(list, 0).itemView.findViewById(R.id.tv_left_days)).getText().toString());
        assertEquals(app.getString(R.string.left_day, 7),
                ((TextView) row(list, 2).itemView.findViewById(R.id.tv_left_days)).getText().toString());
        View restore = bin.findViewById(R.id.btn_restore);
        assertFalse(restore.isEnabled());

        row(list, 3).itemView.findViewById(R.id.cb_select).performClick();
        assertTrue(restore.isEnabled());
        restore.performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(new File(fresh.sourcePath).exists());
        assertFalse(PhotoRecycleBin.getRecycleBinFile(app, fresh.uuid).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fresh.sourcePath));

        row(list, 1).itemView.performClick();
        Intent preview = shadowOf(bin).getNextStartedActivity();
        assertEquals(RecycledPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(old.uuid, preview.getStringExtra("recycled_photo_uuid"));

        row(list, 0).itemView.findViewById(R.id.pcb_select).performClick();
        bin.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) bin.getSupportFragmentManager()
                .findFragmentByTag("ConfirmDeletePhotosPermanentlyDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(PhotoRecycleBin.getRecycleBinFile(app, old.uuid).exists());
        assertEquals(View.VISIBLE, bin.findViewById(R.id.rl_empty_view).getVisibility());
        // Only the expired photo's row is left, for the expiry job.
        assertEquals(1, Photos.binRows(app));
    }

    @Test
    public void theGridSelectsSinglePhotosAndWholeDays() throws Exception {
        long now = System.currentTimeMillis();
        List<RecycledPhotoRecord> day = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            day.add(Photos.recycled(app, "p" + i + ".jpg", now));
        }
        RecycledPhotoRecord other = Photos.recycled(app, "other.jpg", now - 3 * DAY);
        RecycledPhotoAdapter adapter = new RecycledPhotoAdapter(List.of(
                new DaysLeftGroup(4, List.of(other)), new DaysLeftGroup(7, day)));
        List<RecycledPhotoRecord> opened = new ArrayList<>();
        adapter.listener = new RecycledPhotoAdapter.Listener() {
            @Override public void onSelectionChanged() { }
            @Override public void onPhotoChecked(RecycledPhotoRecord photo) { opened.add(photo); }
        };
        List<int[]> ranges = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                ranges.add(new int[]{start, count});
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        adapter.toggleGroup((DaysLeftGroup) adapter.getGroups().get(1));
        adapter.toggleGroup((DaysLeftGroup) adapter.getGroups().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Rows: day 4 header, its photo, day 7 header, its three photos.
        assertEquals(6, adapter.getItemCount());
        TextView daysLeft = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_left_days);
        assertEquals(app.getString(R.string.left_day, 4), daysLeft.getText().toString());

        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cb_select).performClick();
        assertEquals(Set.of(day.get(0)), adapter.selectedPhotos);
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cb_select).performClick();
        assertTrue(adapter.selectedPhotos.isEmpty());

        ranges.clear();
        PartialCheckBox wholeDay = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pcb_select);
        wholeDay.performClick();
        assertEquals(Set.copyOf(day), adapter.selectedPhotos);
        // The day's three photo rows, right after its header, are redrawn: a count, not an end.
        assertEquals(3, ranges.get(0)[0]);
        assertEquals(3, ranges.get(0)[1]);
        shadowOf(Looper.getMainLooper()).idle();
        wholeDay = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pcb_select);
        assertEquals(1, wholeDay.getCheckState());
        wholeDay.performClick();
        assertTrue(adapter.selectedPhotos.isEmpty());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of(other), opened);
    }

    @Test
    public void thePreviewShowsARecycledPhotoWithItsSize() throws Exception {
        RecycledPhotoRecord record = Photos.recycled(app, "kept.jpg", System.currentTimeMillis());
        Intent intent = new Intent(app, RecycledPhotoPreviewActivity.class).putExtra("recycled_photo_uuid", record.uuid);
        RecycledPhotoPreviewActivity preview = Robolectric.buildActivity(RecycledPhotoPreviewActivity.class, intent).setup().get();
        assertEquals(UrlEncoder.formatFileSize(PhotoRecycleBin.getRecycleBinFile(app, record.uuid).length()),
                ((TextView) preview.findViewById(R.id.tv_size)).getText().toString());

        View bar = preview.findViewById(R.id.title_bar);
        preview.findViewById(R.id.photo_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0.5f);
        preview.findViewById(R.id.photo_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0f, bar.getTranslationY(), 0.5f);

        preview.findViewById(R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
    }
}
