/*
 * Shows a scanning screen for about four seconds and then opens the battery saver main screen.
 * onCreate starts two endless animations, a rotating icon and a cycling row of dots after the scan
 * text. It also posts the timed launch on the shared handler. Where usage access allows it,
 * onCreate starts an app-list scan whose callback can replace the timed launch with the
 * no-hibernate screen when the list comes back empty.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.batterysaver.core.AppListLoader;
import com.alsato.boost.batterysaver.model.AppInfo;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.networkanalysis.ui.view.CircleGradientView;
import com.alsato.boost.res.R;
import com.welvelix.common.AsyncTaskUtils;

import java.util.List;
import java.util.Set;

public class BatterySaverLandingActivity extends BaseCleanLibActivity {
    /**
     * Each entry is five characters wide, so appending any of them keeps the text the same length
     * and it does not shift as dots appear.
     */
    private final static String[] loadingDots = new String[] {
            "     ",
            ".    ",
            ". .  ",
            ". . .",
    };

    TextView descView;

    private Handler handler;

    private ImageView scanIcon;

    private ObjectAnimator rotateAnimator;

    private ValueAnimator dotsAnimator;

    /**
     * Posted in onCreate with a 4000 ms delay; either onDestroy or the empty-result branch of
     * scanCallback removes it before it can fire.
     */
    private final Runnable launchMainRunnable = new Runnable() {
        @Override
        public void run() {
            // If the activity is already closing, no main screen is opened on top of a screen the
            // user has left.
            if (isFinishing()) {
                return;
            }

            // 进入电池优化主界面
            Intent launchIntent = new Intent(BatterySaverLandingActivity.this,
                    BatterySaverMainActivity.class);
            startActivity(launchIntent);

            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver_landing);

        handler = new Handler();

        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        descView = (TextView) findViewById(R.id.tv_desc);

        CircleGradientView gradientView = (CircleGradientView) findViewById(R.id.v_circle_gradient);
        gradientView.setShudWave(false);

        // Below Android O the scan always runs; from O on it runs only with usage access granted.
        // Without a scan no callback arrives, and the 4000 ms launch is the only way forward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startScan();
        } else if (PermissionGuideUtils.isUsageGranted(this)) {
            startScan();
        }

        handler.postDelayed(launchMainRunnable, 4000);

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator.ofFloat(scanIcon, View.ROTATION, 0, 360);
        rotateAnimator.setDuration(2000);
        // -1 is ValueAnimator.INFINITE: one full turn every 2000 ms, repeated until onDestroy
        // cancels it.
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();

        if (dotsAnimator == null) {
            // ofInt(0, 4) yields 0 to 4 over 2000 ms and the modulo maps 4 back to index 0. For
            // example, value 2 gives ". .  " and value 4 gives the blank suffix, so each cycle
            // ends on an empty row.
            dotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
            dotsAnimator.setRepeatCount(-1);
            dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int i = (int) animation.getAnimatedValue();
                    String dots = loadingDots[i % loadingDots.length];

                    // The suffix goes on a fresh copy of the description each frame rather than on
                    // the current text, so dots never accumulate.
                    String desc = getString(R.string.desc_scan_battery) + dots;
                    descView.setText(desc);
                }
            });
        }

        dotsAnimator.start();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending launch and both animators, so nothing starts an activity or writes to
        // descView after destroy.
        handler.removeCallbacksAndMessages(null);

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        if (dotsAnimator != null) {
            dotsAnimator.cancel();
            dotsAnimator = null;
        }

        super.onDestroy();


    }

    /**
     * A new loader is made for each call, and scanCallback is its only listener.
     */
    private void startScan() {
        AppListLoader loader = new AppListLoader(this);
        loader.listener = scanCallback;
        AsyncTaskUtils.execute(loader, new Void[0]);
    }

    private final AppListLoader.Callback scanCallback = new AppListLoader.Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(List<AppInfo> infoList, Set<AppInfo> checkedApps) {
            // With no apps found, the normal launch is replaced: after 1500 ms the no-hibernate
            // screen opens instead. A non-empty result changes nothing, and the timed launch still
            // runs.
            // A result arriving after onDestroy must not post a launch that nothing removes.
            if (CollectionUtils.isEmpty(infoList) && !isDestroyed()) {
                // Removing the pending launch first stops both exits from firing, which would open
                // the main screen and the no-hibernate screen one after the other.
                handler.removeCallbacks(launchMainRunnable);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HibernateAppActivity.startBatterySaverNoHibernate(BatterySaverLandingActivity.this);
                        finish();
                    }
                }, 1500);

            }
        }
    };

}
