package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dcmobile.welvelix.launcher.R;

@RunWith(RobolectricTestRunner.class)
public class CommonAnimGuideDialogActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theEnableGuideShowsTheAppIconTheMessageAndTheSwitchNameUntilGotIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonAnimGuideEnableDialogActivity.class)
                .putExtra("ShouldShowAppIcon", true)
                .putExtra("Message", "Turn on <b>Usage access</b>")
                .putExtra("TapOneWord", "Launcher");
        CommonAnimGuideEnableDialogActivity activity = Robolectric.buildActivity(CommonAnimGuideEnableDialogActivity.class, intent).setup().get();

        ImageView icon = activity.findViewById(R.id.iv_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        assertEquals("Turn on Usage access", text(activity, R.id.tv_desc));
        assertEquals("Launcher", text(activity, R.id.tv_tap_two));

        activity.findViewById(R.id.btn_got_it).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEnableGuideHidesTheIconUnlessAsked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonAnimGuideEnableDialogActivity.class);
        CommonAnimGuideEnableDialogActivity activity = Robolectric.buildActivity(CommonAnimGuideEnableDialogActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_icon).getVisibility());
    }

    @Test
    public void theTapAndEnableGuideAnimatesBothTapsUntilGotIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonAnimGuideTapAndEnableDialogActivity.class)
                .putExtra("Message", "Tap <b>Launcher</b>, then turn on <b>Permit usage access</b>")
                .putExtra("TapOneWord", "Launcher")
                .putExtra("TapTwoWord", "Permit usage access");
        CommonAnimGuideTapAndEnableDialogActivity host = Robolectric.buildActivity(CommonAnimGuideTapAndEnableDialogActivity.class, intent).setup().get();
        ShownDialog shown = new ShownDialog(host, "CommonAnimGuideDialogFragment");

        assertEquals("How to do it", shown.title());
        assertEquals("Tap Launcher, then turn on Permit usage access", shown.text(R.id.tv_desc));
        assertEquals("Launcher", shown.text(R.id.tv_tap_one));
        assertEquals("Permit usage access", shown.text(R.id.tv_tap_two));
        // The guide has played through to its end: the option's switch is on.
        assertTrue(findSwitch(shown.dialog.getWindow().getDecorView()).isChecked());

        shown.clickPositive();
        assertTrue(host.isFinishing());
    }

    /** The guide's switch: the only one in the dialog. */
    private static Switch findSwitch(View view) {
        if (view instanceof Switch) {
            return (Switch) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Switch found = findSwitch(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDocumentGuideShowsItsPictureAndMessageUntilOk() {
        DataDocumentGuideDialogActivity host = Robolectric.buildActivity(DataDocumentGuideDialogActivity.class).setup().get();
        ShownDialog shown = new ShownDialog(host, "DocumentGuideDialogFragment");

        assertEquals("How to do it", shown.title());
        assertEquals("Tap the button at the bottom of the screen to allow access to this folder.", shown.message());
        assertNotNull(((ImageView) shown.dialog.findViewById(R.id.iv_image_title)).getDrawable());

        shown.clickPositive();
        assertTrue(host.isFinishing());
    }
}
