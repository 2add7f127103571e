/*
 * Queues and runs HTTP file downloads on a two-thread pool, resuming partial files and checking an
 * optional MD5. addTask puts a task in the pending list and submits a job that moves it to the
 * running list, calls startDownload and then removes it; when both lists are empty and a listener
 * is set, the pool is shut down, and the next addTask builds a new one. Both lists are guarded by
 * the manager's monitor. The worker polls each task's cancelled and paused flags between reads,
 * and results reach the listener through onProgress, onCancelled, onError and onComplete.
 */
package com.welvelix.common.appupdate;

import android.os.SystemClock;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.HexUtils;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class DownloadManager {

    private static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("2300180A330817030A1D"));

    /**
     * Tasks that have been accepted by addTask but whose worker job has not yet started; the job
     * moves a task from here to runningTasks while holding the manager's lock.
     */
    private final List<DownloadTask> pendingTasks = new ArrayList<>();

    /**
     * Tasks whose worker is inside startDownload; a cancelled task stays here until its worker
     * notices the flag and exits.
     */
    private final List<DownloadTask> runningTasks = new ArrayList<>();

    /**
     * Replaced with a fresh two-thread pool by addTask when the previous one was shut down after
     * the queue drained.
     */
    private ExecutorService executor;

    /**
     * May be null; each callback site checks for null before calling it.
     */
    DownloadListener listener;

    /**
     * Error codes passed to onError by startDownload: 1 when every retry failed, 2 when the temp
     * file could not be renamed to the target, 3 when the MD5 does not match.
     */
    public interface DownloadListener {
        void onProgress(long fileSize, long downloaded);

        void onCancelled(DownloadTask task);

        void onError(DownloadTask task, int errorCode);

        void onComplete();
    }

    /**
     * No-op base class, so callers can override only the callbacks they need.
     */
    public static class EmptyDownloadListener implements DownloadListener {
        @Override
        public void onProgress(long fileSize, long downloaded) {
        }

        @Override
        public void onCancelled(DownloadTask task) {
        }

        @Override
        public void onError(DownloadTask task, int errorCode) {
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * A task is identified by taskId for duplicate detection and cancellation; url, referrer,
     * targetPath and md5 are read by startDownload.
     */
    public static final class DownloadTask {
        public long taskId;
        public String url;
        public String referrer;
        public String targetPath;
        public String md5;

        /**
         * Volatile because cancelTask sets it on the caller's thread while the worker thread reads
         * it between buffer reads.
         */
        volatile boolean cancelled;
        /**
         * Checked before the download starts and inside the read loop; a paused task returns
         * without deleting its temp file, so a later run can resume it with a Range request.
         */
        boolean paused;

        public DownloadTask() {
        }

        public DownloadTask(long taskId, String url, String targetPath, String md5) {
            this.taskId = taskId;
            this.url = url;
            this.referrer = null;
            this.targetPath = targetPath;
            this.md5 = md5;
        }
    }

    public DownloadManager() {
        // With two threads, at most two downloads run at once; further jobs wait in the executor's
        // queue.
        this.executor = Executors.newFixedThreadPool(2);
    }

    public final boolean hasTasks() {
        return pendingTasks.size() + runningTasks.size() > 0;
    }

    public final synchronized void cancelAll() {
        // Cancelling a pending task removes it from the list, so iterate over a copy
        for (DownloadTask task : new ArrayList<>(pendingTasks)) {
            cancelTask(task.taskId);
        }
        // The running list can be iterated directly because cancelTask only flags running tasks
        // and does not remove them.
        for (DownloadTask task : runningTasks) {
            cancelTask(task.taskId);
        }
    }

    /**
     * Returns false when a task with the same id is pending or is running and not cancelled.
     * Example: if id 7 is running but cancelled, a new task 7 is accepted and queued.
     */
    public final synchronized boolean addTask(final DownloadTask task) {
        // A cancelled task that is still winding down doesn't hold its id.
        DownloadTask running = findTask(runningTasks, task.taskId);
        boolean alreadyInList = (findTask(pendingTasks, task.taskId) != null) ||
                (running != null && !running.cancelled);

        if (!alreadyInList) {
            LOGGER.debug("Add into queue task:" + task.url);
            pendingTasks.add(task);
            // The pool is shut down once the queue drains, so a new one is needed before
            // submitting.
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(2);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Dequeuing and the flag check share the lock, so a task cancelled or paused
                    // between addTask and the job's start is dropped without downloading.
                    synchronized (DownloadManager.this) {
                        pendingTasks.remove(task);
                        if (task.cancelled || task.paused) {
                            return;
                        }

                        runningTasks.add(task);
                    }
                    try {
                        startDownload(task);
                    } finally {
                        LOGGER.debug("Remove from running task:" + task.url);
                        synchronized (DownloadManager.this) {
                            // Runs in finally so the task leaves the running list even if
                            // startDownload throws an unchecked exception.
                            runningTasks.remove(task);
                        }
                    }

                    // Under the same lock as addTask, so a task added meanwhile is not dropped
                    // by the shutdown.
                    synchronized (DownloadManager.this) {
                        if (!hasTasks() && listener != null) {
                            // Both lists are already empty here, so the clear calls only reset
                            // them.
                            executor.shutdownNow();
                            pendingTasks.clear();
                            runningTasks.clear();
                        }
                    }
                }
            });
            return true;

        } else {
            LOGGER.debug("Already in tasks, skip");
            return false;
        }
    }

    /**
     * Called with the manager's lock held by cancelAll. A pending task is flagged, removed and
     * reported through onCancelled at once; a running task is only flagged, and its worker reports
     * the cancellation at its next read.
     */
    private boolean cancelTask(long taskId) {
        LOGGER.debug("Cancel " + taskId);
        DownloadTask task = findTask(pendingTasks, taskId);
        if (task != null) {
            LOGGER.debug("In queue, just cancel");
            task.cancelled = true;
            pendingTasks.remove(task);
            if (listener != null) {
                listener.onCancelled(task);
            }
            return true;
        } else {
            task = findTask(runningTasks, taskId);
            if (task != null) {
                task.cancelled = true;
                if (listener != null) {
                    LOGGER.debug("Downloading, begin cancelling");
                }
                return true;
            } else {
                LOGGER.debug("Cannot find task:" + taskId);
                return false;
            }
        }
    }

    /**
     * Linear search that returns the first task with a matching id, or null.
     */
    private static DownloadTask findTask(List<DownloadTask> tasks, long taskId) {
        for (DownloadTask task : tasks) {
            if (task.taskId == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Closes the output stream, then the input stream, then disconnects, all on a new thread, so
     * the caller returns without waiting; an IOException on close is ignored and does not stop the
     * disconnect.
     */
    private void closeStreams(final InputStream is, final OutputStream os, final HttpURLConnection conn) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ignore) {
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        thread.start();
    }

    /**
     * Hex SHA-1 of the string's bytes in the platform default charset, used only to build the temp
     * file name; returns null when SHA-1 is unavailable.
     */
    private static String computeSha1(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(s.getBytes());
            return HexUtils.bytesToHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            LOGGER.error(e);
        }
        return null;
    }

    /**
     * Reads the file in 8 KB chunks into an MD5 digest. Returns null when MD5 is unavailable or
     * the file cannot be opened, and throws a RuntimeException on a read error.
     */
    private static String computeMd5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LOGGER.error("Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5 = digest.digest();
            // Signum 1 makes the digest a positive number; toString(16) drops leading zeros, so a
            // digest that starts with byte 0x0a gives 31 hex digits and the %32s format plus the
            // replace restores the leading '0'.
            BigInteger bi = new BigInteger(1, md5);
            String output = bi.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Runs on a pool thread. It tries up to three connections, writes into a temp file next to the
     * target, renames it to targetPath when the body ends, and then checks the MD5 if one was
     * given.
     */
    private void startDownload(DownloadTask task) {
        LOGGER.debug("==> startDownload, url:" + task.url);

        File targetFile = new File(task.targetPath);
        // An existing target counts as finished; onComplete is sent without an MD5 check.
        if (targetFile.exists()) {
            LOGGER.debug("Target file already exist, just complete. TargetFile:" + targetFile);
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        int retry = 3;
        // Counts IOExceptions; the third one ends the loop with error 1.
        int currentRetry = 0;
        while (true) {
            try {
                try {
                    conn = (HttpURLConnection) new URL(task.url).openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(5000);

                    if (task.referrer != null) {
                        conn.setRequestProperty("Referer", task.referrer);
                    }
                    conn.setRequestProperty("user-agent", "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

                    // Example: url U and taskId 5 give the name "<sha1 of U>_5.download" in the
                    // target's directory, so the same url and id find the same partial file on a
                    // later run.
                    String tempPath = computeSha1(task.url) + '_' + task.taskId + ".download";
                    File tempFile = new File(new File(task.targetPath).getParentFile(), tempPath);
                    long downloaded = 0;
                    if (tempFile.exists()) {
                        LOGGER.debug("file already exist, goon download");
                        downloaded = tempFile.length();
                        // Asks for the rest of the file; a 1000-byte temp file sends
                        // "bytes=1000-".
                        conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
                    } else {
                        FileUtils.ensureParentDirectory(tempFile);
                    }

                    conn.connect();
                    // If the server does not answer 206, it is sending the whole body, so the
                    // offset is reset and the temp file is written from the start instead of
                    // appended.
                    if (downloaded > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        downloaded = 0;
                    }

                    String contentType = conn.getHeaderField("content-type");
                    LOGGER.debug("get mime type from header:" + contentType + ", url:" + task.url);

                    if (contentType != null) {
                        if (contentType.equals("image")) {
                        }
                    }

                    // getContentLength is -1 when unknown; on a fresh download totalSize is then
                    // -1 and no progress is reported.
                    long totalSize = downloaded + conn.getContentLength();
                    is = conn.getInputStream();
                    if (downloaded > 0) {
                        os = new FileOutputStream(tempFile, true);
                    } else {
                        os = new FileOutputStream(tempFile);
                    }

                    byte[] buffer = new byte[8192];
                    int read;
                    long now;
                    long lastTime = SystemClock.elapsedRealtime();
                    while ((read = is.read(buffer)) != -1) {
                        // On cancel the partial file is deleted so it cannot be resumed.
                        if (task.cancelled) {
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            is.close();
                            if (listener != null) {
                                listener.onCancelled(task);
                            }
                            LOGGER.debug("Cancelled, url:" + task.url);
                            return;
                        }

                        if (task.paused) {
                            is.close();
                            LOGGER.debug("Paused, url:" + task.url);
                            return;
                        }

                        downloaded += read;
                        now = SystemClock.elapsedRealtime();
                        if (totalSize > 0 && listener != null) {
                            // Throttles progress to at most one callback per second of elapsed
                            // real time.
                            if (now - lastTime > 1000) {
                                lastTime = now;
                                listener.onProgress(totalSize, downloaded);
                            }
                        }
                        os.write(buffer, 0, read);
                    }

                    pendingTasks.remove(task);

                    // Only a successful rename counts as a finished download; a failed rename
                    // reports error 2.
                    if (tempFile.renameTo(new File(task.targetPath))) {
                        if (listener != null) {
                            listener.onProgress(totalSize, totalSize);
                        }

                        boolean checkMd5 = true;
                        if (TextUtils.isEmpty(task.md5)) {
                            checkMd5 = false;
                        }
                        if (checkMd5) {
                            long start = SystemClock.elapsedRealtime();
                            File apkFile = new File(task.targetPath);
                            String md5 = computeMd5(apkFile);
                            LOGGER.debug("Calculate MD5 time: " + (SystemClock.elapsedRealtime() - start));
                            // The comparison ignores case; a null result from computeMd5 counts as
                            // a mismatch, and the file is deleted.
                            if (md5 != null && md5.equalsIgnoreCase(task.md5)) {
                            } else {
                                LOGGER.warn("MD5 mismatch. Expected: " + task.md5 + ", real: " + md5);
                                apkFile.delete();
                                if (listener != null) {
                                    listener.onError(task, 3);
                                }
                                break;
                            }
                        }

                        if (listener != null) {
                            listener.onComplete();
                        }
                        LOGGER.debug("Download Finished. Downloaded: " + downloaded + ", FileLength: " + totalSize);
                    } else {
                        if (listener != null) {
                            listener.onError(task, 2);
                        }
                        break;
                    }
                    // Success leaves the retry loop.
                    break;
                } catch (IOException e) {
                    // Any IOException, whether from connecting or from reading, uses one attempt;
                    // earlier attempts only log and retry, reconnecting and resuming from the temp
                    // file's length.
                    currentRetry++;
                    if (currentRetry >= retry) {
                        LOGGER.error("Download failed: " + task.url, e);

                        pendingTasks.remove(task);
                        if (listener != null) {
                            listener.onError(task, 1);
                        }
                        break;
                    } else {
                        LOGGER.debug("Download error: " + e.getMessage() + ", retry: " + currentRetry);
                    }
                }
            } finally {
                // Runs after every attempt, including the cancel and pause returns, so each
                // connection and its streams are closed before the next try.
                closeStreams(is, os, conn);
            }
        }
    }
}
