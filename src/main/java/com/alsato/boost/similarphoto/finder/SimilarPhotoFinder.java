/*
 * Finds groups of photos that look alike and were taken close together in time. MediaStore is read
 * in pages of 500 ids for JPEG and PNG files under external storage, and only photos with a
 * positive EXIF time are kept. The list is sorted, and photos with no time neighbour are dropped.
 * Each remaining photo is then decoded and hashed through a TaskExecutor. Its complete callback
 * files each hashed photo into the shared groups, ungrouped and totalSize state, and sends every
 * newly grouped photo to a five-thread pool that computes its clarity. Each instance runs one
 * scan.
 */
package com.alsato.boost.similarphoto.finder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.util.ImageUtils;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SimilarPhotoFinder {

    private static final ThLogger log = ThLogger.forClass(SimilarPhotoFinder.class);

    /**
     * The query phase is padded to at least this many milliseconds of elapsed realtime before
     * onQueryFinished fires.
     */
    private final long minRefreshPeriod = 4000L;

    /**
     * Sum of file sizes of grouped photos; each photo adds its size once, when it joins a group,
     * and ungrouped photos never count.
     */
    private long totalSize = 0L;

    private Context context;

    /**
     * Kept in reverse natural order after each new group; the scan returns this live list, while
     * listeners get copies.
     */
    private List<PhotoGroup> groups;
    /**
     * Hashed photos that matched nothing yet; a later similar photo moves every matching entry out
     * into a new group.
     */
    private List<PhotoItem> ungrouped;
    private AtomicBoolean started;
    /**
     * Created in hashPhotos; runs a HashTask for every photo that joins a group.
     */
    private ExecutorService executor;

    private Listener callback;

    public SimilarPhotoFinder(Context context, Listener callback) {
        this.context = context.getApplicationContext();
        this.groups = new ArrayList<PhotoGroup>();
        this.ungrouped = new ArrayList<PhotoItem>();
        this.started = new AtomicBoolean(false);
        this.callback = callback;
    }

    // Entrance
    public final ScanResult findSimilarPhotos() {
        log.debug("==> findSimilarPhotos");

        if (this.started.get()) {
            throw new IllegalStateException("One instance of SimilarPhotosFinder can only find once!");
        }

        this.started.set(true);

        long startTime = SystemClock.elapsedRealtime();

        // Query
        List<PhotoItem> photos = new LinkedList<PhotoItem>();
        queryAllPhotos(photos);

        // Sort
        Collections.sort(photos);

        // Remove isolated photo
        removeIsolatedPhotos(photos);

        long endTime = SystemClock.elapsedRealtime();
        long timeSpent = endTime - startTime;
        // For example, a query that took 1500 ms sleeps 2500 ms more; an interrupt only cuts the
        // pause short.
        if (timeSpent < minRefreshPeriod) {
            try {
                Thread.sleep(minRefreshPeriod - timeSpent);
            } catch (InterruptedException e) {
                log.error(e);
            }
        }

        // Fired after padding and before any decoding starts.
        this.callback.onQueryFinished();

        // Hash
        hashPhotos(photos);

        endTime = SystemClock.elapsedRealtime();
        timeSpent = endTime - startTime;

        // Integer division truncates, so 4999 ms logs as 4s.
        log.info("Finish find similar photos, size: " + photos.size() + ", usedTime: " + (timeSpent / 1000) + "s");

        return new ScanResult(this.groups, this.totalSize);
    }

    /**
     * Keyset paging: the first page asks for ids above 0, and each later page starts after the
     * last id seen. Paging stops at the first page with no rows.
     */
    private void queryAllPhotos(List<PhotoItem> items) {
        QueryState state = queryPage(items, 0);
        while (state.hasMore) {
            state = queryPage(items, state.lastId);
        }
    }

    private QueryState queryPage(List<PhotoItem> items, final int startId) {

        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
        };
        // The LIMIT rides on the sort clause, giving ascending-id pages of at most 500 rows.
        String sortOrder = MediaStore.Images.Media._ID + " LIMIT 500";
        // Matches ids above startId with a JPEG or PNG type and a path under the external storage
        // root.
        String selection = MediaStore.Images.Media._ID + " > ? AND (" + MediaStore.Images.Media.MIME_TYPE + " = ? OR " + MediaStore.Images.Media.MIME_TYPE + " = ?) AND " + MediaStore.Images.Media.DATA + " LIKE ?";
        String[] selectionArgs = new String[]{String.valueOf(startId), "image/jpeg", "image/png", Environment.getExternalStorageDirectory().getAbsolutePath() + "/%"};

        QueryState queryState = new QueryState();

        Cursor cursor = null;

        try {
            cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            // An empty or null cursor leaves hasMore false, which ends paging.
            if (cursor != null && cursor.moveToFirst()) {
                queryState.hasMore = true;

                int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int columnPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int columnWidth = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int columnHeight = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                do {
                    // The id is recorded before any skip, so rows skipped for a missing path or
                    // time still move the next page forward.
                    queryState.lastId = cursor.getInt(columnId);
                    String path = cursor.getString(columnPath);

                    // Cancelling clears hasMore so queryAllPhotos stops after this page.
                    if (this.callback.isCancelled()) {
                        queryState.hasMore = false;
                        break;
                    }

                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    File photoFile = new File(path);
                    long takenTime = ImageUtils.getExifDateTime(photoFile);
                    // Grouping rests on capture time, so photos without a positive EXIF time are
                    // never considered.
                    if (takenTime <= 0) {
                        continue;
                    }

                    // Save PhotoInfo
                    PhotoItem item = new PhotoItem(photoFile);
                    item.size = photoFile.length();
                    item.dateTime = takenTime;
                    item.width = cursor.getInt(columnWidth);
                    item.height = cursor.getInt(columnHeight);

                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception keeps the state as it stood: if rows were read, hasMore stays true and
            // paging resumes after lastId.
            log.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return queryState;
    }

    /**
     * Keeps a photo only if its dateTime is within 90000 of the photo before or after it.
     * Differences are taken as later minus earlier, so the check relies on ascending dateTime. The
     * index advances only on keep, so after a removal the next photo is compared with the
     * surviving previous one. Example: 0, 50000, 300000 keeps the first two and drops the third.
     */
    private static void removeIsolatedPhotos(List<PhotoItem> items) {
        for (int i = 0; i < items.size(); ) {
            PhotoItem curItem = items.get(i);
            PhotoItem prevItem = null;
            if (i > 0) {
                prevItem = items.get(i - 1);
            }
            PhotoItem nextItem = null;
            if (i < items.size() - 1) {
                nextItem = items.get(i + 1);
            }
            boolean isRelatedWithPrev = (prevItem != null && curItem.dateTime - prevItem.dateTime < 90000L);
            boolean isRelatedWithNext = (nextItem != null && nextItem.dateTime - curItem.dateTime < 90000L);
            if (!isRelatedWithPrev && !isRelatedWithNext) {
                items.remove(i);
            } else {
                i++;
            }
        }
    }

    private void hashPhotos(final List<PhotoItem> images) {
        // This pool serves only HashTasks; decoding runs on the TaskExecutor's own threads.
        executor = Executors.newFixedThreadPool(5);
        // For example, 4 cores give max(9 - 5, 5) = 5 threads, and 8 cores give max(17 - 5, 5) =
        // 12.
        int maxThreadCount = Math.max((Runtime.getRuntime().availableProcessors() * 2) + 1 - 5, 5);

        TaskExecutor taskExecutor = new TaskExecutor(maxThreadCount, new TaskExecutor.TaskSource() {

            // Task index to create
            private AtomicInteger nextIndex = new AtomicInteger(0);
            // Number of completed tasks
            private AtomicInteger completedCount = new AtomicInteger(0);

            @Override
            public TaskExecutor.Task next() {
                // getAndIncrement hands out each index once even when next is called concurrently;
                // null marks the end of the list.
                int index = this.nextIndex.getAndIncrement();
                if (index < images.size()) {
                    return new LoadTask(images.get(index));
                }
                return null;
            }

            @Override
            public void complete(TaskExecutor.Task task) {

                // Counted before the early return, so progress and isDone include photos that
                // failed to decode.
                int doneCount = this.completedCount.incrementAndGet();

                LoadTask loadTask = (LoadTask) task;
                PhotoItem item = loadTask.photo;

                // A photo that could not be decoded has no hash to compare: it is only counted.
                if (item.thumbnailData == null) {
                    callback.onProgress(images.size(), doneCount);
                    return;
                }

                boolean isGroupChanged = false;
                boolean addedIntoGroup = false;

                // Find group
                for (PhotoGroup group : groups) {
                    for (PhotoItem photo : group.photos) {
                        if (isSimilar(photo, item)) {
                            // Skips queueing once the pool is shut down, since execute would then
                            // reject the task.
                            if (!executor.isShutdown()) {
                                executor.execute(new HashTask(item));
                            }

                            group.addPhoto(item);
                            Collections.sort(group.photos, Collections.reverseOrder());
                            addedIntoGroup = true;
                            isGroupChanged = true;

                            totalSize += item.size;
                            break;
                        }
                    }
                    if (addedIntoGroup) {
                        break;
                    }
                }

                // Find in ungrouped items
                if (!addedIntoGroup) {
                    PhotoGroup newGroup = null;
                    // Every similar ungrouped photo is pulled into one new group, even if those
                    // photos are not similar to each other.
                    for (Iterator<PhotoItem> iterator = ungrouped.iterator(); iterator.hasNext(); ) {
                        PhotoItem photo = iterator.next();
                        if (isSimilar(photo, item)) {
                            if (newGroup == null) {
                                newGroup = new PhotoGroup(UUID.randomUUID().toString());
                            }

                            if (!executor.isShutdown()) {
                                executor.execute(new HashTask(photo));
                            }

                            newGroup.addPhoto(photo);
                            totalSize += photo.size;
                            iterator.remove();
                        }
                    }

                    if (newGroup != null) {
                        if (!executor.isShutdown()) {
                            executor.execute(new HashTask(item));
                        }

                        newGroup.addPhoto(item);

                        totalSize += item.size;

                        Collections.sort(newGroup.photos, Collections.reverseOrder());
                        // Inserted at the front, then the whole list is re-sorted in reverse
                        // natural order.
                        groups.add(0, newGroup);
                        Collections.sort(groups, Collections.reverseOrder());

                        addedIntoGroup = true;
                        isGroupChanged = true;
                    }
                }

                // Cannot group
                if (!addedIntoGroup) {
                    ungrouped.add(item);
                }

                if (isGroupChanged) {
                    // The listener gets a copy, so later grouping does not change what it holds.
                    List<PhotoGroup> groupsCopy = PhotoGroup.copyGroups(groups);
                    callback.onGroupsChanged(groupsCopy);
                }

                callback.onProgress(images.size(), doneCount);
            }


            @Override
            public boolean isDone() {
                // Done once completions reach the list size; an empty list is done at once.
                return this.completedCount.get() >= images.size();
            }

            @Override
            public boolean isCancelled() {
                return callback.isCancelled();
            }

        });

        taskExecutor.awaitCompletion();

        // Called only after every load completes, so no new HashTask can arrive; queued ones still
        // run, with up to two minutes allowed.
        executor.shutdown();

        try {
            executor.awaitTermination(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            log.error(e);
        }

        // Only ungrouped photos' bitmaps are recycled here.
        for (PhotoItem item : this.ungrouped) {
            if (item.bitmap != null && !item.bitmap.isRecycled()) {
                item.bitmap.recycle();
            }
        }
    }

    /**
     * Photos 90000 or more apart in dateTime never match. Closer pairs match when the hash Hamming
     * distance is within a limit that tightens as the gap grows: 24 under 1000, 20 under 2000, 18
     * under 3000, else 16. Example: a gap of 1500 with distance 19 matches. A match overwrites the
     * distance stored on both photos.
     */
    private static boolean isSimilar(PhotoItem one, PhotoItem another) {
        long delta = Math.abs(one.dateTime - another.dateTime);
        if (delta >= 90000L) {
            return false;
        }

        int maxHammingDistance;
        int hammingDistance = PhotoHasher.hammingDistance(one.thumbnailData, another.thumbnailData);
        if (delta < 1000L) {
            maxHammingDistance = 24;
        } else if (delta < 2000L) {
            maxHammingDistance = 20;
        } else if (delta < 3000L) {
            maxHammingDistance = 18;
        } else {
            maxHammingDistance = 16;
        }

        boolean similar = hammingDistance <= maxHammingDistance;
        if (similar) {
            one.distance = hammingDistance;
            another.distance = hammingDistance;
        }
        return similar;
    }

    private final class QueryState {
        boolean hasMore = false;
        int lastId;
    }

    /**
     * A failed decode leaves thumbnailData null, which complete treats as count-only.
     */
    private final class LoadTask extends TaskExecutor.Task {
        PhotoItem photo;

        LoadTask(PhotoItem photo) {
            this.photo = photo;
        }

        @Override
        public void execute() {
            photo.bitmap = ImageUtils.decodeUprightBitmap(photo.file);
            if (photo.bitmap == null) {
                Crashlytics.log("BitmapToolkit.resizeBitmapFile return null");
                log.error("BitmapToolkit.resizeBitmapFile return null");
                return;
            }
            photo.thumbnailData = PhotoHasher.computeHash(photo.bitmap);
        }
    }

    /**
     * Computes clarity as the variance of a Laplacian over a grayscale, scaled-down copy. It needs
     * a decoded bitmap, which holds for grouped photos because they all have hashes.
     */
    private final class HashTask implements Runnable {
        private PhotoItem photo;

        HashTask(PhotoItem photo) {
            this.photo = photo;
        }

        @Override
        public void run() {
            PhotoItem target = photo;
            Bitmap bitmap = photo.bitmap;
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Scale down to about 8 pixels on the shorter side before measuring clarity
            Bitmap scaled;
            if (height > 8 && width > 8) {
                Matrix matrix = new Matrix();
                // The larger factor makes the shorter side 8; a 4000 by 3000 image scales by about
                // 0.00267 to roughly 11 by 8.
                float scale = Math.max(8.0F / width, 8.0F / height);
                matrix.setScale(scale, scale);
                scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            } else {
                scaled = bitmap;
            }
            // The clarity maths is this package's ImageUtils, whose simple name the import above takes.
            double clarity = com.alsato.boost.similarphoto.finder.ImageUtils.computeVariance(com.alsato.boost.similarphoto.finder.ImageUtils.applyLaplacian(
                    com.alsato.boost.similarphoto.finder.ImageUtils.toGrayscale(scaled), scaled.getWidth(), scaled.getHeight()));
            // Only the scaled copy is recycled, never the photo's own bitmap.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            // The variance is truncated to an int.
            target.clarity = (int) clarity;
            // Called from a pool thread, once per grouped photo.
            callback.onPhotoHashed();
        }
    }

    public static final class ScanResult {
        public List<PhotoGroup> groups;
        public long totalSize;

        ScanResult(List<PhotoGroup> groups, long size) {
            this.groups = groups;
            this.totalSize = size;
        }
    }

    /**
     * onPhotoHashed runs on the clarity pool's threads. isCancelled is polled between query rows
     * and by the TaskExecutor.
     */
    public interface Listener {
        void onQueryFinished();

        void onGroupsChanged(List<PhotoGroup> groups);

        void onProgress(int total, int count);

        void onPhotoHashed();

        boolean isCancelled();
    }
}
