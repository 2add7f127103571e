/*
 * Maps memory usage to a three-color scheme and broadcasts it. Once registered with EventBus,
 * onMemoryUsageUpdateEvent receives a MemoryInfoHolder and picks the low, medium or high scheme by
 * usage percentage, blending medium into high between 70% and 80%. It then posts a ColorThemeEvent
 * carrying the result. The static block builds the three fixed schemes once, and static getters
 * also return them.
 */
package com.alsato.boost.common;

import android.animation.ArgbEvaluator;

import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColorThemeManager {
    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile ColorThemeManager instance;
    private static final ColorScheme lowUsageScheme;
    private static final ColorScheme mediumUsageScheme;
    private static final ColorScheme highUsageScheme;

    public final class ColorThemeEvent {
        public ColorScheme scheme;

        ColorThemeEvent(ColorScheme scheme) {
            this.scheme = scheme;
        }
    }

    public static final class ColorScheme {
        public int firstColor;
        public int secondColor;
        public int thirdColor;

        public ColorScheme(int firstColor, int secondColor, int thirdColor) {
            this.firstColor = firstColor;
            this.secondColor = secondColor;
            this.thirdColor = thirdColor;
        }
    }
    static {
        // Each scheme holds three packed ARGB color ints.
        lowUsageScheme = new ColorScheme(-13661441, -13395201, -12730113);
        mediumUsageScheme = new ColorScheme(-99531, -30142, -22437);
        highUsageScheme = new ColorScheme(-1487546, -1086368, -684420);
    }
    private ColorThemeManager() {
    }

    public static ColorThemeManager getInstance() {
        if (instance == null) {
            synchronized (ColorThemeManager.class) {
                if (instance == null) {
                    instance = new ColorThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * POSTING runs this handler on whichever thread posted the memory event, and the theme event
     * is posted from that same thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMemoryUsageUpdateEvent(MemoryInfoHolder holder) {
        ColorScheme scheme;
        MemoryInfo memoryInfo = holder.info;
        // A holder whose info has valid set yields the low scheme; the usage percentage is read
        // only otherwise.
        if (memoryInfo.valid) {
            scheme = lowUsageScheme;
        } else {
            int usagePercent = memoryInfo.getUsagePercent();
            // Bands: up to 60 gives low, 61 to 70 medium, 71 to 80 a blend, and above 80 high.
            if (usagePercent <= 60) scheme = lowUsageScheme;
            else if (usagePercent <= 70) scheme = mediumUsageScheme;
            else if (usagePercent <= 80) {
                // Blend from medium to high between 70% and 80%
                ColorScheme from = mediumUsageScheme;
                ColorScheme to = highUsageScheme;
                ArgbEvaluator evaluator = new ArgbEvaluator();
                // Example: 75% gives (75 - 70) / 10 = 0.5, so each color lies halfway between
                // medium and high; 80% gives 1.0, which equals high.
                float fraction = (usagePercent - 70.0F) / 10.0F;
                int firstColor = (Integer) evaluator.evaluate(fraction, from.firstColor, to.firstColor);
                int secondColor = (Integer) evaluator.evaluate(fraction, from.secondColor, to.secondColor);
                int thirdColor = (Integer) evaluator.evaluate(fraction, from.thirdColor, to.thirdColor);
                // Blended values get a new scheme object, while the fixed bands pass the shared
                // static instances.
                scheme = new ColorScheme(firstColor, secondColor, thirdColor);
            }
            else {
                scheme = highUsageScheme;
            }
        }
        ColorThemeEvent event = new ColorThemeEvent(scheme);
        EventBus.getDefault().post(event);
    }

    public static ColorScheme getHighUsageScheme() {
        return highUsageScheme;
    }

    public static ColorScheme getMediumUsageScheme() {
        return mediumUsageScheme;
    }

    public static ColorScheme getLowUsageScheme() {
        return lowUsageScheme;
    }

    /**
     * Critical and normal return the same objects as high and low.
     */
    public static ColorScheme getCriticalScheme() {
        return highUsageScheme;
    }

    public static ColorScheme getNormalScheme() {
        return lowUsageScheme;
    }
}
