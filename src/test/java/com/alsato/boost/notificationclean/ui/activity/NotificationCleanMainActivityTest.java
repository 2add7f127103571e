package com.alsato.boost.notificationclean.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.notificationclean.db.NotificationCleanDatabase;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.intercept.NotificationInterceptor;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class NotificationCleanMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 20));
        }
    }

    private List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_title);
            titles.add(list.getChildViewHolder(row).getItemViewType() == 1 ? "guide" : title.getText().toString());
        }
        return titles;
    }

    private int storedRows() {
        try (Cursor c = NotificationCleanDatabase.getInstance(app).getReadableDatabase()
                .query("notification_manage", null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 410, y, 0));
    }

    @Test
    public void storedNotificationsAreListedOpenedSwipedAwayAndCleaned() throws Exception {
        shadowOf(app).checkActivities(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.alsato.boost.main.service.NotificationMonitorService");
        NotificationCleanManager manager = NotificationCleanManager.getInstance(app);
        manager.enable();
        NotificationInterceptor.storeJunkNotification(app, "com.example.chat", 1, "Chat", "d", 1L);
        NotificationInterceptor.storeJunkNotification(app, "com.example.shop", 1, "Shop", "d", 2L);
        NotificationInterceptor.storeJunkNotification(app, "com.example.news", 4, "News", "d", 3L);
        manager.pendingIntents.put("com.example.shop/1",
                PendingIntent.getActivity(app, 0, new Intent("open.shop"), PendingIntent.FLAG_IMMUTABLE));
        // The shop's screen that its notification opens.
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        IntentFilter open = new IntentFilter("open.shop");
        open.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, open);

        // As the summary notification's jump opens it.
        Intent start = new Intent(app, NotificationCleanMainActivity.class).putExtra("remind_open_success", true);
        NotificationCleanMainActivity activity = Robolectric.buildActivity(NotificationCleanMainActivity.class, start)
                .setup().get();
        idle(100);
        RecyclerView list = activity.findViewById(R.id.rv_junk_notifications);
        assertEquals(List.of("guide", "News", "Shop", "Chat"), rowTitles(list));

        // A tap opens the notification's own intent and drops it from the list.
        list.getChildAt(2).performClick();
        idle(100);
        assertEquals("open.shop", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(List.of("guide", "News", "Chat"), rowTitles(list));

        swipe(list, list.getChildAt(1));
        idle(2000);
        assertEquals(List.of("guide", "Chat"), rowTitles(list));
        assertEquals(1, storedRows());

        activity.findViewById(R.id.btn_clean_all).performClick();
        idle(6000);
        assertEquals(0, storedRows());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskResultActivity.class.getName(), result.getComponent().getClassName());
        // One notification was left: the guide row is not counted.
        assertEquals("1 junk notifications cleaned", result.getStringExtra("message"));
        assertTrue(activity.isFinishing());
    }
}
