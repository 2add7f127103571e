package com.alsato.boost.similarphoto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.similarphoto.Photos;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.common.util.UrlEncoder;

import dcmobile.welvelix.launcher.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicBoolean overlapped = new AtomicBoolean();

    /** Reports a subject's events that arrive together from several threads (Rx's serial contract broken). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class SerialCheck implements Observer {
        private final Observer downstream;
        private final AtomicInteger inside = new AtomicInteger();

        SerialCheck(Observer downstream) {
            this.downstream = downstream;
        }

        @Override public void onSubscribe(Disposable d) { downstream.onSubscribe(d); }
        @Override public void onError(Throwable e) { downstream.onError(e); }
        @Override public void onComplete() { downstream.onComplete(); }

        @Override
        public void onNext(Object value) {
            overlapped.compareAndSet(false, inside.incrementAndGet() > 1);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            inside.decrementAndGet();
            downstream.onNext(value);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static View cell(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theCleanerAsksForStorageListsTheGroupAndMovesTheSelectedPhotosToTheRecycleBin() throws Exception {
        shadowOf(app).checkActivities(true);
        RxJavaPlugins.setOnObservableSubscribe((source, observer) ->
                source instanceof PublishSubject ? new SerialCheck(observer) : observer);
        File[] photos = new File[4];
        for (int i = 0; i < 4; i++) {
            photos[i] = Photos.write(app, "p" + i + ".jpg", Photos.checker(i == 0 ? 0 : 6 + i * 2, 0), Photos.T0 + i * 1000);
        }

        // The task result card's intent; without storage access the screen asks for it first.
        SimilarPhotoMainActivity screen = Robolectric.buildActivity(SimilarPhotoMainActivity.class,
                new Intent(app, SimilarPhotoMainActivity.class)).setup().get();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(RuntimePermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(RuntimePermissionRequestActivity.class, ask).setup();

        View buttonBar = screen.findViewById(R.id.v_button_bar);
        await(() -> buttonBar.getVisibility() == View.VISIBLE);
        // Rows: the header with the group's total size, the group's title, its four photos (newest first); the
        // sharpest is flagged.
        RecyclerView list = screen.findViewById(R.id.rv_photos);
        assertEquals(6, list.getAdapter().getItemCount());
        long total = photos[0].length() + photos[1].length() + photos[2].length() + photos[3].length();
        assertEquals(UiUtils.formatFileSize(total).first, ((TextView) cell(list, 0, R.id.tv_size)).getText().toString());
        assertEquals(View.VISIBLE, cell(list, 5, R.id.iv_flag_best).getVisibility());
        assertEquals(View.GONE, cell(list, 4, R.id.iv_flag_best).getVisibility());

        // All but the best are selected; the user keeps the second photo too.
        Button clean = screen.findViewById(R.id.btn_clean);
        assertEquals(screen.getString(R.string.btn_clean_similar_photos, 3,
                UrlEncoder.formatFileSize(total - photos[0].length())), clean.getText().toString());
        // Keep-best off clears the selection, on again selects all but the best.
        screen.findViewById(R.id.v_keep_best_area).performClick();
        assertFalse(clean.isEnabled());
        screen.findViewById(R.id.v_keep_best_area).performClick();
        assertTrue(clean.isEnabled());
        cell(list, 4, R.id.iv_select).performClick();
        assertEquals(screen.getString(R.string.btn_clean_similar_photos, 2,
                UrlEncoder.formatFileSize(photos[2].length() + photos[3].length())), clean.getText().toString());

        clean.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ConfirmCleanPhotosDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The success overlay plays, then the result screen opens.
        Intent[] result = new Intent[1];
        await(() -> (result[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(TaskResultActivity.class.getName(), result[0].getComponent().getClassName());
        assertEquals(8, result[0].getIntExtra("source", 0));
        assertEquals(screen.getString(R.string.desc_clean_similar_photos_success, 2), result[0].getStringExtra("message"));
        assertTrue(photos[0].exists() && photos[1].exists());
        assertFalse(photos[2].exists() || photos[3].exists());
        assertEquals(2, Photos.binRows(app));
        // The kept pair still is a group.
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse("the scan's events reached the subject from several threads at once", overlapped.get());
        RxJavaPlugins.reset();
    }

    @Test
    public void withNothingSimilarTheEmptyViewOffersTheJunkClean() throws Exception {
        Photos.write(app, "alone.jpg", Photos.checker(0, 0), Photos.T0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SimilarPhotoMainActivity screen = Robolectric.buildActivity(SimilarPhotoMainActivity.class,
                new Intent(app, SimilarPhotoMainActivity.class)).setup().get();
        View empty = screen.findViewById(R.id.v_empty_view);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.v_button_bar).getVisibility());

        empty.findViewById(R.id.tv_clean_other_junk).performClick();
        assertEquals(ScanJunkActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
