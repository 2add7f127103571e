package com.alsato.boost.common.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.core.util.Pair;

import com.alsato.boost.common.CommonSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void sizesSplitIntoNumberAndUnitAndTemperaturesFollowTheChosenUnit() {
        assertEquals(Pair.create("500", "B"), UiUtils.formatFileSize(500));
        assertEquals(Pair.create("1.5", "KB"), UiUtils.formatFileSize(1536));
        assertEquals(Pair.create("2.0", "GB"), UiUtils.formatFileSize(2L << 30));

        Application app = RuntimeEnvironment.getApplication();
        CommonSettings.setTemperatureUnit(app, 1);
        assertEquals("20.0℃", UiUtils.formatTemperature(app, 20f));
        CommonSettings.setTemperatureUnit(app, 2);
        assertEquals("68.0℉", UiUtils.formatTemperature(app, 20f));
        // A rise of 5 ℃ is a rise of 9 ℉.
        assertEquals("9.0℉", UiUtils.formatTemperatureDelta(app, 5f));
    }
}
