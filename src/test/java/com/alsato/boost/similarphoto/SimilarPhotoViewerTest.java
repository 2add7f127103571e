package com.alsato.boost.similarphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoDeveloperActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoImageViewActivity;
import com.welvelix.common.ui.thinklist.ThinkList;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The group viewer and the developer switch; Glide draws their photos, so no scan runs beside them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static PhotoGroup groupOf(File... files) {
        PhotoGroup group = new PhotoGroup("g");
        int clarity = 10;
        for (File file : files) {
            PhotoItem photo = new PhotoItem(file);
            photo.clarity = clarity--;
            photo.size = file.length();
            photo.dateTime = Photos.T0;
            group.addPhoto(photo);
        }
        return group;
    }

    @Test
    public void theViewerPagesThroughAGroupAndSelectsPhotos() throws Exception {
        PhotoGroup group = groupOf(Photos.write(app, "one.jpg", Photos.checker(0, 0), Photos.T0),
                Photos.write(app, "two.jpg", Photos.checker(8, 0), Photos.T0));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        SimilarPhotoImageViewActivity.start(list, group, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(27, forResult.requestCode);
        Intent sent = forResult.intent;

        ActivityController<SimilarPhotoImageViewActivity> controller =
                Robolectric.buildActivity(SimilarPhotoImageViewActivity.class, sent).setup();
        SimilarPhotoImageViewActivity viewer = controller.get();
        TextView title = viewer.findViewById(R.id.th_tv_title);
        assertEquals("1 / 2", title.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.vp_image);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 2", title.getText().toString());

        viewer.findViewById(R.id.iv_select).performClick();
        assertTrue(group.isSelected(group.photos.get(1)));
        assertEquals(viewer.getString(R.string.desc_selected_similar_photos_in_group, 1),
                ((TextView) viewer.findViewById(R.id.tv_desc)).getText().toString());
        viewer.findViewById(R.id.iv_select).performClick();
        assertTrue(group.selectedPhotos.isEmpty());

        // Recreated after the process died, the group is gone: the viewer closes.
        SimilarPhotoImageViewActivity recreated =
                Robolectric.buildActivity(SimilarPhotoImageViewActivity.class, sent).setup().get();
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void theDeveloperSwitchShowsDebugInfoInTheViewer() throws Exception {
        SimilarPhotoDeveloperActivity developer = Robolectric.buildActivity(SimilarPhotoDeveloperActivity.class).setup().get();
        ThinkList list = developer.findViewById(R.id.tl_main);
        list.getChildAt(0).performClick();
        assertTrue(SimilarPhotoPrefs.isDebugInfoShown(app));

        File one = Photos.write(app, "one.jpg", Photos.checker(0, 0), Photos.T0);
        PhotoGroup group = groupOf(one, Photos.write(app, "two.jpg", Photos.checker(8, 0), Photos.T0));
        Activity listScreen = Robolectric.buildActivity(Activity.class).setup().get();
        SimilarPhotoImageViewActivity.start(listScreen, group, 0);
        SimilarPhotoImageViewActivity viewer = Robolectric.buildActivity(SimilarPhotoImageViewActivity.class,
                shadowOf(listScreen).getNextStartedActivity()).setup().get();
        String debug = ((TextView) viewer.findViewById(R.id.tv_debug)).getText().toString();
        assertTrue(debug, debug.contains("Clarify: 10") && debug.contains(one.getAbsolutePath()));
    }
}
