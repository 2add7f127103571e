package com.welvelix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void startLoadsTheContainerAndRemoteConfigAnswersFromIt() {
        MapConfigSource.awaitGtm();
        assertTrue(GtmManager.isReady());
        assertEquals(1, RemoteConfigManager.getInstance().getLong("GtmVersionId"));
        assertNull(RemoteConfigManager.getInstance().getString("NoSuchKey"));
        assertEquals(7, RemoteConfigManager.getInstance().getTime("NoSuchKey", 7));
    }

    @Test
    public void valuesAreParsedByTheirRules() {
        RemoteConfigBase config = MapConfigSource.bind(new RemoteConfigBase(), 60,
                "On", "yes", "Off", "NO", "Bad", "maybe",
                "Wait", "30s", "Long", "2d", "BadWait", "xs",
                "Empty", "$$EMPTY$$",
                "Range", "[10, 20]",
                "Weighted", "a{0}|b{5}", "NoWeight", "a{0}|b{0}",
                "ByUser", "a[0,49]|b[50,99]",
                "Ids", "x[0,49]|y[50,99]|z",
                "Feature_Ad_Slot", "slot", "Feature_Ad", "feature");
        assertTrue(config.getBoolean(new ConfigKey("On"), false));
        assertFalse(config.getBoolean(new ConfigKey("Off"), true));
        assertTrue(config.getBoolean(new ConfigKey("Bad"), true));
        assertEquals(30000, config.getTime("Wait", 0));
        assertEquals(2 * 24 * 3600 * 1000L, config.getTime("Long", 0));
        assertEquals(7, config.getTime("BadWait", 7));
        assertEquals("", config.getString("Empty"));
        assertEquals(new Pair<>(10, 20), config.getRange(new ConfigKey("Range")));
        assertEquals("b", config.getString("Weighted"));
        assertNull(config.getString("NoWeight"));
        assertEquals("b", config.getString("ByUser"));
        assertArrayEquals(new String[]{"y", "z"}, config.getStringArray("Ids"));
        // The longest segment key that exists wins.
        assertEquals("feature", config.getString(new ConfigKey("", new String[]{"Feature", "Ad", "Banner"})));
        assertEquals("slot", config.getString(new ConfigKey("", new String[]{"Feature", "Ad"}, "Slot")));
    }

    @Test
    public void aRangePickNeedsTheUsersNumber() {
        RemoteConfigBase config = MapConfigSource.bind(new RemoteConfigBase(), -1, "ByUser", "a[0,49]|b[50,99]",
                "OnByUser", "yes[0,49]|no[50,99]");
        assertNull(config.getString("ByUser"));
        assertTrue(config.getBoolean(new ConfigKey("OnByUser"), true));
    }
}
