package com.alsato.boost.networkanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;
import com.alsato.boost.networkanalysis.speed.NetworkUsageTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTrafficTest {

    private final BlockingQueue<NetworkSpeedEvent> speeds = new LinkedBlockingQueue<>();

    @Subscribe
    public void onSpeed(NetworkSpeedEvent event) {
        speeds.add(event);
    }

    /** The sampler started with the app posts the total speed every 4 s, in bytes per second. */
    @Test
    public void theSamplerStartedAtLaunchPostsTheTotalSpeedEveryFourSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkUsageTracker tracker = NetworkStatusHelper.getInstance(app).analyzer;
        EventBus.getDefault().register(this);
        try {
            ShadowTrafficStats.setTotalRxBytes((int) tracker.lastTotalRxBytes + 8000);
            ShadowTrafficStats.setTotalTxBytes((int) tracker.lastTotalTxBytes + 4000);
            NetworkSpeedEvent speed;
            do {
                speed = speeds.poll(10, TimeUnit.SECONDS);
                assertNotNull("no speed posted", speed);
            } while (speed.downloadSpeed == 0);
            assertEquals(2000, speed.downloadSpeed);
            assertEquals(1000, speed.uploadSpeed);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
