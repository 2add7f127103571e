package com.alsato.boost.common.taskresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.BoostTests;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.taskresult.view.AdResultView;
import com.alsato.boost.common.taskresult.view.BaseResultCard;
import com.alsato.boost.common.taskresult.view.MessageResultView;
import com.alsato.boost.common.taskresult.view.ResultContainer;
import com.alsato.boost.common.taskresult.view.SelfProductView;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.common.ui.activity.CleanLibDeveloperActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.android.launcher3.setting.ui.activity.RateActivity;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.crypto.DesCrypto;
import com.welvelix.common.ui.activity.MarketUrlRedirectActivity;
import com.welvelix.license.billing.LicenseController;
import com.welvelix.license.model.LicenseStatus;
import com.welvelix.license.model.PurchaseSource;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TaskResultTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The result screen as the junk clean opens it when its clean is done. */
    private TaskResultActivity openAfterJunkClean() {
        CleanLibDeveloperActivity caller = Robolectric.buildActivity(CleanLibDeveloperActivity.class).setup().get();
        TaskResultActivity.start(caller, 1, new StringPair("Junk Clean", "120 MB cleaned"),
                new TaskResultCardConfig("JunkCleanTaskResultTopCard", "JunkCleanTaskResultEnterInterstitial",
                        "JunkCleanTaskResultExitInterstitial"), new ImageView(caller));
        Intent intent = shadowOf(app).getNextStartedActivity();
        TaskResultActivity screen = Robolectric.buildActivity(TaskResultActivity.class, intent).setup().get();
        shadowOf(app).clearNextStartedActivities();
        return screen;
    }

    private static List<BaseResultCard<?>> cards(TaskResultActivity screen) {
        return ((ResultContainer) ((LinearLayout) screen.findViewById(R.id.ll_cards)).getChildAt(0)).cards;
    }

    /** One scenario: the features' managers are process-wide singletons, bound to the first test's app. */
    @Test
    public void eachCardOpensItsFeatureOrSwitchesItOnAndThePromotionIsForFreeUsersOnly() {
        MapConfigSource.awaitGtm();
        ToolbarPrefs.setNotificationToolbarEnabled(app, false);
        // An app worth locking is installed, and app lock's cache of them holds it.
        BoostTests.installApp(app, "com.whatsapp", "WhatsApp");
        AppLockSettings.setInstalledRecommendToLockApps(app, "com.whatsapp");

        Map<String, Object> outcomes = new HashMap<>();
        outcomes.put(app.getString(R.string.title_auto_boost), (BooleanSupplier) () -> AutoBoostManager.getInstance(app).shouldAutoBoost());
        outcomes.put(app.getString(R.string.charge_monitor), (BooleanSupplier) () -> ChargeMonitorManager.getInstance(app).isMonitoringEnabled());
        outcomes.put(app.getString(R.string.title_toolbar), (BooleanSupplier) () -> ToolbarPrefs.isNotificationToolbarEnabled(app));
        outcomes.put(app.getString(R.string.title_notification_clean), NotificationCleanGuideActivity.class);
        outcomes.put(app.getString(R.string.title_app_lock), InitAppLockActivity.class);
        outcomes.put(app.getString(R.string.title_battery_saver), BatterySaverLandingActivity.class);
        outcomes.put(app.getString(R.string.memory_space), ScanMemoryActivity.class);
        outcomes.put(app.getString(R.string.title_cpu_cooler), CpuCoolerActivity.class);
        outcomes.put(app.getString(R.string.title_network_analysis), NetworkAnalysisMainActivity.class);
        outcomes.put(app.getString(R.string.title_app_manager), AppManagerActivity.class);
        outcomes.put(app.getString(R.string.notification_permission), BindNotificationDialogActivity.class);
        outcomes.put(app.getString(R.string.title_similar_photos), SimilarPhotoMainActivity.class);
        List<String> left = new ArrayList<>(outcomes.keySet());

        // Under the ad, the screen shows four cards picked at random from those that apply; it
        // is opened until every card has been seen and tapped.
        for (int opened = 0; opened < 60 && !left.isEmpty(); opened++) {
            TaskResultActivity screen = openAfterJunkClean();
            assertEquals("120 MB cleaned", ((TextView) screen.findViewById(R.id.tv_result_message)).getText().toString());
            List<BaseResultCard<?>> cards = cards(screen);
            assertTrue(cards.get(0) instanceof AdResultView);
            int shown = 0;
            for (BaseResultCard<?> card : new ArrayList<>(cards)) {
                if (!(card instanceof MessageResultView)) {
                    continue;
                }
                String title = ((TextView) card.findViewById(R.id.tv_title)).getText().toString();
                assertFalse("the junk clean's own storage card", title.equals(app.getString(R.string.storage_space)));
                shown++;
                card.performClick();
                Object outcome = outcomes.get(title);
                if (outcome instanceof Class) {
                    assertEquals(title, ((Class<?>) outcome).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                } else {
                    assertTrue(title, ((BooleanSupplier) outcome).getAsBoolean());
                    assertNull("switched on, the card goes", card.getParent());
                }
                left.remove(title);
            }
            assertEquals("four feature cards", 4, shown);
        }
        assertEquals(List.of(), left);

        // The promoted apps as the last fetch from the promotion server left them.
        app.getSharedPreferences("AppRecommend", Context.MODE_PRIVATE).edit()
                .putLong("RefreshedTimeStamp", System.currentTimeMillis())
                .putString("PromotionApps", "[{\"promotion_type\": 1, \"package_name\": \"com.example.clock\","
                        + " \"display_name\": \"Clock\", \"promotion_text\": \"Never late\","
                        + " \"app_icon_url\": \"http://127.0.0.1:9/icon.png\", \"promotion_pic_url\": \"http://127.0.0.1:9/pic.png\","
                        + " \"landing_url\": \"https://play.google.com/store/apps/details?id=com.example.clock\"}]").commit();
        TaskResultActivity screen = openAfterJunkClean();
        SelfProductView promotion = null;
        for (BaseResultCard<?> card : cards(screen)) {
            promotion = card instanceof SelfProductView ? (SelfProductView) card : promotion;
        }
        assertEquals(View.VISIBLE, promotion.getVisibility());
        promotion.findViewById(R.id.btn_download).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(MarketUrlRedirectActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("Clock", market.getStringExtra("AppName"));
        promotion.findViewById(R.id.btn_learn_more).performClick();
        assertEquals(ThinkAppWallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Pro, as a paid upgrade stores it.
        LicenseController licence = LicenseController.getInstance(app);
        licence.configProxy.putString(licence.context, "LicenseInfo", DesCrypto.encrypt(licence.encryptKey,
                LicenseController.serializeLicense(LicenseController.createLicense(PurchaseSource.PLAY_PRO_IAB, LicenseStatus.OK))));
        assertTrue(licence.isPro());
        for (BaseResultCard<?> card : cards(openAfterJunkClean())) {
            assertFalse(card instanceof SelfProductView);
        }
    }

    /** Leaves the result screen with back, once its icon has flown in; whether the rate screen opened. */
    private boolean leaveAndRateShown(TaskResultActivity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        boolean rate = false;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            rate |= RateActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return rate;
    }

    @Test
    public void theRateScreenFollowsTheFirstResultAndThenEveryFifth() {
        assertTrue(leaveAndRateShown(openAfterJunkClean()));
        for (int result = 2; result <= 5; result++) {
            assertFalse(leaveAndRateShown(openAfterJunkClean()));
        }
        assertTrue(leaveAndRateShown(openAfterJunkClean()));
    }
}
