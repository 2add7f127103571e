package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThLoggerTest {

    @After
    public void quiet() {
        ThLogger.disableAllLogs();
    }

    @Test
    public void loggersFromEveryFactoryWriteTaggedLines() {
        ThLogger.enableAllLogs();
        ThLogger.forClass(ThLoggerTest.class).debug("from class");
        ThLogger.getLogger("Named").info("by name");
        ThLogger.create("Common", "Created").error("made");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThLog")) {
            lines.add(item.msg);
        }
        assertTrue(lines.contains("[ThLoggerTest] from class"));
        assertTrue(lines.contains("[Named] by name"));
        assertTrue(lines.contains("[Created] made"));
    }

    @Test
    public void disablingLogsSilencesThem() {
        ThLogger.disableAllLogs();
        ThLogger.getLogger("Quiet").error("not written");
        assertEquals(0, ShadowLog.getLogsForTag("ThLog").size());
    }
}
