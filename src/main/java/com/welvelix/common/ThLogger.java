package com.welvelix.common;

import a.a.a.b.h.f;
import a.a.a.b.h.i;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance prefixes "[tag] ". Output goes to the logger fields when fileLoggingEnabled is
 * set, otherwise to android.util.Log under logTag.
 */
public final class ThLogger {

    public static volatile boolean verboseEnabled;
    public static volatile boolean eventEnabled;
    public static String eventTag = "ThEvent";

    private static String logTag = "ThLog";
    // Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error; 6 turns all logging off
    private static volatile int mLogLevel = 6;
    private static volatile boolean fileLoggingEnabled;
    private static String logDir;
    private static boolean throwOnMissingTag;
    private static volatile boolean initialized;
    private static String eventLogDir;
    private static LogSink sink;

    /**
     * Key for decodeString. It repeats when the input is longer.
     */
    private static final String cipherKey = new String(hexToBytes("676F6F645F6776"));
    /**
     * create looks handles up by name. Until registerDefaultLogger adds "Common", loggers from
     * getLogger get a null handle and stay silent.
     */
    private static Map<String, LoggerHandle> loggers = new HashMap<String, LoggerHandle>(3);
    private static Map<Class<?>, String> classTags = new HashMap<Class<?>, String>();

    private org.b.b_2 logger = null;
    public org.b.b_2 eventLogger = null;

    private LoggerHandle handle;
    private String tag;

    /**
     * The logger fields keep the tags in effect at construction. A later setLogTag changes only
     * the android.util.Log path.
     */
    private ThLogger(LoggerHandle handle, String tag) {
        this.handle = handle;
        this.tag = tag;
        logger = org.b.c_2.a(logTag);
        eventLogger = org.b.c_2.a(eventTag);
    }

    /**
     * Both directories must be set before file or event logging is enabled, because setupAppenders
     * reads them only once.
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
        byte[] encryptedBytes = hexToBytes(encryptedString);
        byte[] keyBytes = cipherKey.getBytes();
        return new String(xorBytes(encryptedBytes, keyBytes), Charset.forName("UTF-8"));
    }

    private static byte[] xorBytes(byte[] a, byte[] b) {
        byte[] xorResult = new byte[a.length];

        for (int i = 0; i < a.length; i++) {
            xorResult[i] = (byte) (a[i] ^ b[i % b.length]);
        }

        return xorResult;
    }

    /**
     * Each byte takes two hex digits. An odd trailing digit is ignored, and an unparsable pair
     * leaves that byte 0.
     */
    private static byte[] hexToBytes(String str) {
        int len = str.length() / 2;
        byte[] byteArray = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                byteArray[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }

    public static synchronized void enableFileLogging() {
        fileLoggingEnabled = true;
        setupAppenders();
    }

    public static synchronized void disableFileLogging() {
        fileLoggingEnabled = false;
    }

    public static synchronized void enableEventLogging() {
        eventEnabled = true;
        setupAppenders();
    }

    /**
     * Runs at most once. initialized is set even when no context is available, so later enable
     * calls never retry.
     */
    private synchronized static void setupAppenders() {
        if (!initialized) {
            String logDir = ThLogger.logDir;
            String eventLogDir = ThLogger.eventLogDir;

            a.a.a.a.d_2 context = (a.a.a.a.d_2) org.b.c_2.a();
            if (context == null) {
                initialized = true;
                return;
            }
            context.a();

            final String logPattern = "%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n";

            a.a.a.b.h.b_2<Object> logFileAppender = new a.a.a.b.h.b_2<Object>();
            logFileAppender.g();
            logFileAppender.a(context);
            logFileAppender.a(logDir + "/debug_log.txt");
            {
                com.welvelix.common.collection.CollectionWrapper<Object> triggeringPolicy = new com.welvelix.common.collection.CollectionWrapper<Object>();
                triggeringPolicy.a("5mb");
                {
                    i<Object> rollingPolicy = new i<Object>();
                    rollingPolicy.a(logDir + "/log.%d{yyyy-MM}.%i.zip");
                    rollingPolicy.i = triggeringPolicy;
                    rollingPolicy.h_3 = 12;
                    rollingPolicy.d = logFileAppender;
                    rollingPolicy.a(context);
                    rollingPolicy.c();

                    logFileAppender.a(rollingPolicy);
                }
                a.a.a.a.b.a_2 logFileLayout = new a.a.a.a.b.a_2();
                logFileLayout.d = logPattern;
                logFileLayout.a(context);
                logFileLayout.c();

                logFileAppender.a(logFileLayout);
                logFileAppender.c();
            }

            a.a.a.a.a_2 asyncLog = new a.a.a.a.a_2();
            asyncLog.f = 0;
            asyncLog.d = 1024;
            asyncLog.a(logFileAppender);
            asyncLog.c();

            a.a.a.a.b.a_2 layout4LogcatAppender = new a.a.a.a.b.a_2();
            layout4LogcatAppender.a(context);
            layout4LogcatAppender.d = "[%level], %msg%n";
            layout4LogcatAppender.c();

            a.a.a.a.a.a_2 logcatAppender = new a.a.a.a.a.a_2();
            logcatAppender.a(context);
            logcatAppender.a = layout4LogcatAppender;
            logcatAppender.c();

            {
                // Outputs attach to the logger named by logTag at setup time.
                a.a.a.a.c_2 logger = (a.a.a.a.c_2) org.b.c_2.a(logTag);
                logger.a(a.a.a.a.b_2.e);
                logger.a(logcatAppender);
                logger.a(asyncLog);
            }

            a.a.a.b.h.b_2<Object> eventFileAppender = new a.a.a.b.h.b_2<Object>();
            eventFileAppender.g();
            eventFileAppender.a(context);
            eventFileAppender.a(eventLogDir + "/event_log.txt");
            {
                f<Object> triggeringPolicy = new f<Object>();
                triggeringPolicy.a("5mb");
                {
                    i<Object> rollingPolicy = new i<Object>();
                    rollingPolicy.a(eventLogDir + "/event_log.%d{yyyy-MM}.%i.zip");
                    rollingPolicy.i = triggeringPolicy;
                    rollingPolicy.h_3 = 12;
                    rollingPolicy.d = eventFileAppender;
                    rollingPolicy.a(context);
                    rollingPolicy.c();

                    eventFileAppender.a(rollingPolicy);
                }
                a.a.a.a.b.a_2 layout4EventAppender = new a.a.a.a.b.a_2();
                layout4EventAppender.d = "%d{yyyy-MM-dd HH:mm:ss} %msg%n";
                layout4EventAppender.a(context);
                layout4EventAppender.c();

                eventFileAppender.a(layout4EventAppender);
                eventFileAppender.c();
            }

            //ThEventLog
            a.a.a.a.a_2 asyncEventAppender = new a.a.a.a.a_2();
            asyncEventAppender.f = 0;
            asyncEventAppender.d = 1024;
            asyncEventAppender.a(eventFileAppender);
            asyncEventAppender.c();

            {
                a.a.a.a.c_2 eventLogger = (a.a.a.a.c_2) org.b.c_2.a(eventTag);
                eventLogger.a(a.a.a.a.b_2.e);
                eventLogger.a(asyncEventAppender);
            }

            initialized = true;
        }
    }

    public static void enableVerbose() {
        verboseEnabled = true;
    }

    /**
     * False until registerDefaultLogger has created the handle this instance was built with.
     */
    public final boolean isEnabled() {
        return handle != null && handle.enabled;
    }

    public final void error(String msg) {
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
        // A null throwable logs nothing.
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
            logger.e(content);
        } else {
            android.util.Log.i(logTag, content);
        }
    }

    /**
     * With file logging off, debug and verbose are written through Log.i.
     */
    public final void debug(String msg) {
        if (mLogLevel > 2) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        String content = format(nullToEmpty(msg));
        if (fileLoggingEnabled) {
            logger.c(content);
        } else {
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
            logger.b(content);
        } else {
            android.util.Log.i(logTag, content);
        }
    }

    private void emitError(String content) {
        content = format(content);
        if (fileLoggingEnabled) {
            logger.d(content);
        } else {
            android.util.Log.e(logTag, content);
        }
    }

    private void emitWarn(String msg) {
        msg = format(msg);
        if (fileLoggingEnabled) {
            logger.f(msg);
        } else {
            android.util.Log.w(logTag, msg);
        }
    }

    public final String format(String msg) {
        return "[" + tag + "] " + msg;
    }

    public static ThLogger create(String handleName, String tag) {
        return new ThLogger(loggers.get(handleName), tag);
    }

    public static ThLogger getLogger(String tag) {
        return create("Common", tag);
    }

    public static void registerClassTag(Class<?> cls, String tag) {
        classTags.put(cls, tag);
    }

    /**
     * The registered tag is stored encoded and decoded on every call. Returns null for an
     * unregistered class unless throwOnMissingTag is set.
     */
    public static ThLogger forClass(Class<?> cls) {
        String tag = classTags.get(cls);
        if (tag == null) {
            if (throwOnMissingTag) {
                throw new NullPointerException("You must define the ThLogTag of the class, " + cls.getName());
            }
            return null;
        } else {
            return create("Common", decodeString(classTags.get(cls)));
        }
    }

    public static void disableAllLogs() {
        mLogLevel = 1;
    }

    public static void enableAllLogs() {
        mLogLevel = 6;
    }

    public static void registerDefaultLogger() {
        loggers.put("Common", new LoggerHandle());
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public interface LogSink {
    }

    private static final class LoggerHandle {
        volatile boolean enabled = false;
        public LoggerHandle () {
            this.enabled = true;
        }
    }
}
