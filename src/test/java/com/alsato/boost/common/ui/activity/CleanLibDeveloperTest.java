package com.alsato.boost.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alsato.boost.applock.ui.activity.AppLockDeveloperActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateDeveloperActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorDeveloperActivity;
import com.alsato.boost.junkclean.ui.activity.JunkCleanDeveloperActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoDeveloperActivity;
import com.android.launcher3.setting.ui.activity.DeveloperActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanLibDeveloperTest {

    /** Taps the row and opens the screen it asks for, as Android would; gives the screen's class name. */
    @SuppressWarnings("unchecked")
    private static String clickRow(Activity activity, int listId, int index) throws ClassNotFoundException {
        ((ThinkList) activity.findViewById(listId)).getChildAt(index).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return screen.getName();
    }

    @Test
    public void theLauncherDeveloperScreenOpensItAndEachFeatureRowOpensItsScreen() throws Exception {
        DeveloperActivity launcherDeveloper = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals(CleanLibDeveloperActivity.class.getName(), clickRow(launcherDeveloper, R.id.q6, 4));
        assertEquals(WeatherDeveloperActivity.class.getName(), clickRow(launcherDeveloper, R.id.q6, 5));

        CleanLibDeveloperActivity developer = Robolectric.buildActivity(CleanLibDeveloperActivity.class).setup().get();
        List<Class<?>> screens = List.of(AppLockDeveloperActivity.class, SimilarPhotoDeveloperActivity.class,
                ChargeMonitorDeveloperActivity.class, HibernateDeveloperActivity.class, JunkCleanDeveloperActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            assertEquals(screens.get(i).getName(), clickRow(developer, R.id.tlv_features, i));
        }
        // Notification access, through its dialog.
        assertEquals(BindNotificationDialogActivity.class.getName(), clickRow(developer, R.id.tlv_common, 1));
    }
}
