/*
 * Tagged logger that writes either straight to Android logcat or, once file logging is on, through
 * SLF4J to a logback setup feeding logcat and rolling zipped files. Static state holds a global
 * level threshold, named LoggerHandle switches and per-class tags. Each instance pairs a handle
 * with a tag placed before every message. A message is emitted only when the level allows it and
 * the instance's handle exists and is enabled. The level starts fully off, and
 * registerDefaultLogger must run before instances are created.
 */
package com.welvelix.common;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import android.util.Log;

import com.welvelix.common.util.HexUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class ThLogger {

    public static volatile boolean verboseEnabled;
    public static volatile boolean eventEnabled;
    public static String eventTag = "ThEvent";

    private static String logTag = "ThLog";
    // Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error; 6 turns all logging off
    private static volatile int mLogLevel = 6;
    /**
     * Chooses each message's route: the SLF4J logger when true, android.util.Log otherwise.
     */
    private static volatile boolean fileLoggingEnabled;
    private static String logDir;
    private static boolean throwOnMissingTag;
    /**
     * Once set, setupAppenders does nothing, so directories or tags changed later are not picked
     * up by the file appenders.
     */
    private static volatile boolean initialized;
    private static String eventLogDir;
    private static LogSink sink;

    private static final String cipherKey = new String(HexUtils.hexToBytes("676F6F645F6776"));
    /**
     * Instances look up their handle once at creation, so a logger made before its handle is
     * registered stays silent for good.
     */
    private static Map<String, LoggerHandle> loggers = new HashMap<String, LoggerHandle>(3);
    private static Map<Class<?>, String> classTags = new HashMap<Class<?>, String>();

    /**
     * Bound to logTag at construction, while the logcat fallback reads logTag on every call, so
     * setLogTag affects the two routes differently.
     */
    private org.slf4j.Logger logger = null;
    public org.slf4j.Logger eventLogger = null;

    private LoggerHandle handle;
    private String tag;

    private ThLogger(LoggerHandle handle, String tag) {
        this.handle = handle;
        this.tag = tag;
        logger = org.slf4j.LoggerFactory.getLogger(logTag);
        eventLogger = org.slf4j.LoggerFactory.getLogger(eventTag);
    }

    /**
     * Stores the directories and clears both flags. Appenders are built later by enableFileLogging
     * or enableEventLogging, which must come after this call so the paths are set.
     */
    public static synchronized void configure(String logDir, String eventLogDir) {
        ThLogger.logDir = logDir;
        ThLogger.eventLogDir = eventLogDir;
        fileLoggingEnabled = false;
        eventEnabled = false;

        if (fileLoggingEnabled || eventEnabled) {
            setupAppenders();
        }
    }

    public static synchronized void setLogTag(String logTag) {
        ThLogger.logTag = logTag;
    }

    public static synchronized void setEventTag(String tag) {
        eventTag = tag;
    }

    // XORs the hex-decoded input with the built-in key
    public static String decodeString(String encryptedString) {
        byte[] encryptedBytes = HexUtils.hexToBytes(encryptedString);
        // The key repeats over the input. The key bytes use the platform default charset, while
        // the result is read as UTF-8.
        byte[] keyBytes = cipherKey.getBytes();
        return new String(xorBytes(encryptedBytes, keyBytes), Charset.forName("UTF-8"));
    }

    /**
     * The result has a's length and b is cycled by index modulo its length; with a 3-byte b, a[4]
     * is combined with b[1]. b must be non-empty.
     */
    private static byte[] xorBytes(byte[] a, byte[] b) {
        byte[] xorResult = new byte[a.length];

        for (int i = 0; i < a.length; i++) {
            xorResult[i] = (byte) (a[i] ^ b[i % b.length]);
        }

        return xorResult;
    }

    /**
     * Turning the flag on reroutes every later message to logback; appenders are built only on the
     * first enable.
     */
    public static synchronized void enableFileLogging() {
        fileLoggingEnabled = true;
        setupAppenders();
    }

    /**
     * Only routes messages back to logcat; the logback appenders stay attached.
     */
    public static synchronized void disableFileLogging() {
        fileLoggingEnabled = false;
    }

    public static synchronized void enableEventLogging() {
        eventEnabled = true;
        setupAppenders();
    }

    /**
     * Builds two pipelines. The logTag logger writes to logcat and, through an async queue, to
     * debug_log.txt in logDir. The eventTag logger writes through its own queue to event_log.txt
     * in eventLogDir. Both files roll into monthly numbered zip archives that keep 12 periods,
     * with a 5mb maximum size set on the triggering policy.
     */
    private synchronized static void setupAppenders() {
        if (!initialized) {
            String logDir = ThLogger.logDir;
            String eventLogDir = ThLogger.eventLogDir;

            LoggerContext context = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
            // Marks setup done even when no context is available, so later enables skip it.
            if (context == null) {
                initialized = true;
                return;
            }
            // reset drops any existing logback configuration before the appenders below are
            // attached.
            context.reset();

            final String logPattern = "%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n";

            RollingFileAppender<ILoggingEvent> logFileAppender = new RollingFileAppender<ILoggingEvent>();
            logFileAppender.setContext(context);
            logFileAppender.setFile(logDir + "/debug_log.txt");
            {
                com.welvelix.common.collection.CollectionWrapper<ILoggingEvent> triggeringPolicy = new com.welvelix.common.collection.CollectionWrapper<ILoggingEvent>();
                triggeringPolicy.setMaxFileSize("5mb");
                {
                    TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
                    // %d{yyyy-MM} makes the roll period monthly; %i numbers the archives within
                    // one month when the size trigger fires.
                    rollingPolicy.setFileNamePattern(logDir + "/log.%d{yyyy-MM}.%i.zip");
                    rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
                    rollingPolicy.setMaxHistory(12);
                    // The rolling policy needs its parent and context and must be started before
                    // it is handed to the appender, which is itself started last.
                    rollingPolicy.setParent(logFileAppender);
                    rollingPolicy.setContext(context);
                    rollingPolicy.start();

                    logFileAppender.setRollingPolicy(rollingPolicy);
                }
                PatternLayoutEncoder logFileLayout = new PatternLayoutEncoder();
                logFileLayout.setPattern(logPattern);
                logFileLayout.setContext(context);
                logFileLayout.start();

                logFileAppender.setEncoder(logFileLayout);
                logFileAppender.start();
            }

            AsyncAppender asyncLog = new AsyncAppender();
            // A threshold of 0 stops AsyncAppender from dropping TRACE, DEBUG and INFO events when
            // the queue runs low; when the 1024 slots fill up, callers block instead.
            asyncLog.setDiscardingThreshold(0);
            asyncLog.setQueueSize(1024);
            asyncLog.addAppender(logFileAppender);
            asyncLog.start();

            PatternLayoutEncoder layout4LogcatAppender = new PatternLayoutEncoder();
            layout4LogcatAppender.setContext(context);
            layout4LogcatAppender.setPattern("[%level], %msg%n");
            layout4LogcatAppender.start();

            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(context);
            logcatAppender.setEncoder(layout4LogcatAppender);
            logcatAppender.start();

            {
                ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(logTag);
                // Level.ALL leaves all filtering to the mLogLevel checks in each logging method.
                logger.setLevel(Level.ALL);
                logger.addAppender(logcatAppender);
                logger.addAppender(asyncLog);
            }

            RollingFileAppender<ILoggingEvent> eventFileAppender = new RollingFileAppender<ILoggingEvent>();
            eventFileAppender.setContext(context);
            eventFileAppender.setFile(eventLogDir + "/event_log.txt");
            {
                com.welvelix.common.collection.CollectionWrapper<ILoggingEvent> triggeringPolicy = new com.welvelix.common.collection.CollectionWrapper<ILoggingEvent>();
                triggeringPolicy.setMaxFileSize("5mb");
                {
                    TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
                    rollingPolicy.setFileNamePattern(eventLogDir + "/event_log.%d{yyyy-MM}.%i.zip");
                    rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
                    rollingPolicy.setMaxHistory(12);
                    rollingPolicy.setParent(eventFileAppender);
                    rollingPolicy.setContext(context);
                    rollingPolicy.start();

                    eventFileAppender.setRollingPolicy(rollingPolicy);
                }
                PatternLayoutEncoder layout4EventAppender = new PatternLayoutEncoder();
                layout4EventAppender.setPattern("%d{yyyy-MM-dd HH:mm:ss} %msg%n");
                layout4EventAppender.setContext(context);
                layout4EventAppender.start();

                eventFileAppender.setEncoder(layout4EventAppender);
                eventFileAppender.start();
            }

            //ThEventLog
            AsyncAppender asyncEventAppender = new AsyncAppender();
            asyncEventAppender.setDiscardingThreshold(0);
            asyncEventAppender.setQueueSize(1024);
            asyncEventAppender.addAppender(eventFileAppender);
            asyncEventAppender.start();

            {
                ch.qos.logback.classic.Logger eventLogger = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(eventTag);
                eventLogger.setLevel(Level.ALL);
                eventLogger.addAppender(asyncEventAppender);
            }

            initialized = true;
        }
    }

    /**
     * Sets only the public flag; whether verbose text is emitted depends on mLogLevel alone.
     */
    public static void enableVerbose() {
        verboseEnabled = true;
    }

    /**
     * False when no handle was registered under the name at creation time.
     */
    public final boolean isEnabled() {
        return handle != null && handle.enabled;
    }

    public final void error(String msg) {
        // Errors pass at any level from 1 to 5; only 6 silences them.
        if (mLogLevel > 5) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        emitError(nullToEmpty(msg));
    }

    public final void error(String msg, Throwable tr) {
        if (mLogLevel > 5) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        emitError(nullToEmpty(msg) + "\n" + Log.getStackTraceString(tr));
    }

    public final void error(Throwable tr) {
        if (mLogLevel > 5) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        // Unlike the two-argument form, a null throwable logs nothing here.
        if (tr == null) {
            return;
        }
        emitError(Log.getStackTraceString(tr));
    }

    public final void warn(String msg) {
        if (mLogLevel > 4) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        emitWarn(nullToEmpty(msg));
    }

    public final void warn(String msg, Throwable tr) {
        if (mLogLevel > 4) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        emitWarn(nullToEmpty(msg) + "\n" + Log.getStackTraceString(tr));
    }

    public final void info(String msg) {
        if (mLogLevel > 3) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        String content = format(nullToEmpty(msg));
        if (fileLoggingEnabled) {
            logger.info(content);
        } else {
            android.util.Log.i(logTag, content);
        }
    }

    public final void debug(String msg) {
        if (mLogLevel > 2) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        String content = format(nullToEmpty(msg));
        if (fileLoggingEnabled) {
            logger.debug(content);
        } else {
            // With file logging off, debug and verbose text reach logcat at info priority as well.
            android.util.Log.i(logTag, content);
        }
    }

    public final void verbose(String msg) {
        if (mLogLevel > 1) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        String content = format(nullToEmpty(msg));
        if (fileLoggingEnabled) {
            logger.trace(content);
        } else {
            android.util.Log.i(logTag, content);
        }
    }

    private void emitError(String content) {
        content = format(content);
        if (fileLoggingEnabled) {
            logger.error(content);
        } else {
            android.util.Log.e(logTag, content);
        }
    }

    private void emitWarn(String msg) {
        msg = format(msg);
        if (fileLoggingEnabled) {
            logger.warn(msg);
        } else {
            android.util.Log.w(logTag, msg);
        }
    }

    /**
     * A tag "Net" and message "ok" give "[Net] ok".
     */
    public final String format(String msg) {
        return "[" + tag + "] " + msg;
    }

    /**
     * An unregistered handleName gives a null handle, so the returned logger never emits anything.
     */
    public static ThLogger create(String handleName, String tag) {
        return new ThLogger(loggers.get(handleName), tag);
    }

    public static ThLogger getLogger(String tag) {
        return create("Common", tag);
    }

    /**
     * forClass passes the stored tag through decodeString, so it must be given in hex form;
     * registering the same class again replaces the earlier tag.
     */
    public static void registerClassTag(Class<?> cls, String tag) {
        classTags.put(cls, tag);
    }

    /**
     * The registered tag is stored encoded and decoded on every call. An unregistered class is
     * tagged with its simple name unless throwOnMissingTag is set.
     */
    public static ThLogger forClass(Class<?> cls) {
        String tag = classTags.get(cls);
        if (tag == null) {
            if (throwOnMissingTag) {
                throw new NullPointerException("You must define the ThLogTag of the class, " + cls.getName());
            }
            return create("Common", cls.getSimpleName());
        } else {
            return create("Common", decodeString(classTags.get(cls)));
        }
    }

    public static void disableAllLogs() {
        // Level 6 exceeds every threshold, so all five methods return early.
        mLogLevel = 6;
    }

    /**
     * Level 1 lets verbose, debug, info, warn and error all through.
     */
    public static void enableAllLogs() {
        mLogLevel = 1;
    }

    /**
     * Static loggers in other classes are created when those classes load, so this must run before
     * they do.
     */
    public static void registerDefaultLogger() {
        loggers.put("Common", new LoggerHandle());
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public interface LogSink {
    }

    /**
     * The constructor sets enabled to true, and nothing shown sets it back to false.
     */
    private static final class LoggerHandle {
        volatile boolean enabled = false;
        public LoggerHandle () {
            this.enabled = true;
        }
    }
}
