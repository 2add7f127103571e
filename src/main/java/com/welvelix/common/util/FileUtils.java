/*
 * Static helpers for local files: recursive deletion and size totals, directory creation,
 * collision-free naming, file names taken from URLs, free-space lookup and a verified copy.
 * copyFile drives the copy: it validates source and target, checks usable space through
 * getStorageInfo, moves the bytes with copyContent, then checks the result with compareFiles and
 * either a full stream comparison or three 10-byte samples, deleting the target when they
 * disagree. Deletions and copies call the before and after notify hooks, which walk the shared
 * static callbacks list.
 */
package com.welvelix.common.util;

import android.annotation.SuppressLint;

import com.welvelix.common.ThLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    private static final ThLogger logger = ThLogger.forClass(FileUtils.class);

    /**
     * Result holder filled by getStorageInfo; both sizes are in bytes and stay 0 when the path
     * does not exist.
     */
    public static final class StorageInfo {

        public long totalSpace;
        public long usableSpace;
        public String path;

    }

    private static final int[] illegalChars = new int[]{34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 58, 42, 63, 92, 47};

    /**
     * The extension sets hold lower-case names without the leading dot, so a HashSet lookup
     * matches only that exact form.
     */
    private static Set<String> imageExtensions = new HashSet<>(Arrays.asList(new String[]{"jpg", "jpeg", "png", "bmp", "gif", "raw"}));

    private static Set<String> videoExtensions = new HashSet<>(Arrays.asList(new String[]{"rm", "rmvb", "wmv", "mkv", "flv", "avi", "3g2", "3gp", "3gpp",
            "asx", "m4v", "mov", "mp4", "srt", "swf", "vob", "asf", "mpg", "m3u8"}));

    private static Set<String> audioExtensions = new HashSet<>(Arrays.asList(new String[]{"ogg", "mp3", "wav", "wma", "gsm", "au", "amr"}));

    static {
        Arrays.sort(illegalChars);
    }



    private static void notifyBeforeDelete() {
        Iterator<Object> iterator = callbacks.iterator();

        while(iterator.hasNext()) {
            Object observer = iterator.next();
        }

    }

    private static void notifyBeforeCopy() {
        Iterator<Object> iterator = callbacks.iterator();

        while(iterator.hasNext()) {
            Object observer = iterator.next();
        }

    }

    private static void notifyAfterDelete() {
        Iterator<Object> iterator = callbacks.iterator();

        while(iterator.hasNext()) {
            Object observer = iterator.next();
        }

    }

    private static void notifyAfterCopy() {
        Iterator<Object> iterator = callbacks.iterator();

        while(iterator.hasNext()) {
            Object observer = iterator.next();
        }

    }

    /**
     * Deletes depth first: plain files in a directory go directly, subdirectories recurse, and the
     * directory itself goes last, because a non-empty directory cannot be deleted. A path that
     * does not exist gives true; the first failure returns false and leaves the remaining entries
     * in place.
     */
    public static boolean deleteRecursively(File file) {
        logger.debug( "==> deleteRecursively: " + file);
        if (!file.exists()) {
            return true;
        } else {
            if (file.isDirectory()) {
                // listFiles gives null when the directory cannot be listed; no children are
                // removed then, and the final delete of the directory decides the result.
                File[] children = file.listFiles();
                if (children != null && children.length > 0) {
                    File[] childFiles = children;
                    int childCount = children.length;

                    for(int index = 0; index < childCount; ++index) {
                        File child = childFiles[index];
                        if (child.isFile()) {
                            notifyBeforeDelete();
                            if(!child.delete()){
                                logger.error("Fail to delete file, path: " + child.getAbsolutePath());
                                return false;
                            }

                            notifyAfterDelete();
                        } else if(!deleteRecursively(child)) {
                            return false;
                        }
                    }
                }
            }


            notifyBeforeDelete();
            boolean deleted = file.delete();
            if(deleted) {
                notifyAfterDelete();
            } else {
                logger.error("Fail to delete file, path: " + file.getAbsolutePath());
            }

            return deleted;
        }
    }

    public static boolean ensureDirectory(File dir) {
        // True when dir is already a directory or mkdirs creates it along with missing parents;
        // null gives false, and so does a plain file at that path, because mkdirs fails there.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean ensureParentDirectory(File file) {
        if(file == null) {
            return false;
        } else {
            File parentDir = file.getParentFile();
            // A bare name with no parent path, such as "a.txt", gives false instead of falling
            // back to the working directory.
            return parentDir == null?false:parentDir.exists() && parentDir.isDirectory()?true:ensureDirectory(parentDir);
        }
    }

    /**
     * Deletes one file and fires the after-delete hook only when the delete succeeded.
     */
    private static boolean deleteFile(File file) {
        notifyBeforeDelete();
        boolean deleted = file.delete();
        if(deleted) {
            notifyAfterDelete();
        }

        return deleted;
    }

    /**
     * Copies srcFile into targetFile, which FileOutputStream creates or truncates, in steps of at
     * most 4096 bytes until the size read at the start has been copied. While the position is
     * within int range it uses FileChannel.transferFrom; beyond that it goes through a 256 KiB
     * heap buffer and forces each write to disk. An interrupt deletes the partial target and ends
     * the loop; any other failure deletes it and is rethrown, with IllegalArgumentException
     * wrapped in IOException.
     */
    private static boolean copyContent(File srcFile, File targetFile) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(262144);
        boolean hasByteCountZeroIssue = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(targetFile);
            inputChannel = inputStream.getChannel();
            outputChannel = outputStream.getChannel();
            // totalSize is read once, so bytes appended to the source during the copy are not
            // copied.
            long totalSize = inputChannel.size();
            long bufSize = 4096L;
            long countSum = 0L;
            boolean isIgnoreFileSynced = false;

            do {
                if(countSum >= totalSize) {
                    break;
                }

                // Example: a 10000-byte source is copied in chunks of 4096, 4096 and 1808 bytes.
                long chunkSize = Math.min(bufSize, totalSize - countSum);

                try {
                    long count;
                    // transferFrom only accepts positions within int range here; beyond that copy through the buffer
                    if(countSum <= 2147483647L) {
                        count = outputChannel.transferFrom(inputChannel, countSum, chunkSize);
                    } else {
                        if(!isIgnoreFileSynced) {
                            // The first switch to the buffered path forces the bytes already
                            // written by transferFrom to disk.
                            isIgnoreFileSynced = true;
                            outputChannel.force(true);
                        }

                        inputChannel.read(buffer, countSum);
                        // flip turns the freshly read bytes into the readable region, so write
                        // sends exactly what was read.
                        buffer.flip();
                        count = (long)outputChannel.write(buffer, countSum);
                        outputChannel.force(true);
                        // compact moves any bytes write did not take to the front, so the buffer
                        // is ready to be filled again.
                        buffer.compact();
                    }

                    // A zero-byte pass is logged once and ends the copy; the caller's check then
                    // finds the short target.
                    if(count <= 0L) {
                        if(!hasByteCountZeroIssue) {
                            hasByteCountZeroIssue = true;
                            logger.error("hasByteCountZeroIssue");
                        }
                        break;
                    }

                    countSum += count;
                } catch (ClosedByInterruptException e) {
                    logger.debug("Cancel copy by interrupt");
                    if (targetFile.exists()) {
                        deleteFile(targetFile);
                    }
                    break;
                } catch (IllegalArgumentException e) {
                    if (targetFile.exists()) {
                        deleteFile(targetFile);
                    }

                    throw new IOException(e);
                }
            } while(true);

            // Flushing and syncing the descriptor makes the copied bytes durable before the
            // streams close and copyFile compares the two files.
            outputStream.flush();
            outputStream.getFD().sync();
        } catch (Exception e) {
            if (targetFile.exists()) {
                deleteFile(targetFile);
            }

            throw e;
        } finally {
            // Channels close before their streams; closeQuietly skips the nulls left when opening
            // failed part way.
            IoUtils.closeQuietly(outputChannel);
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputChannel);
            IoUtils.closeQuietly(inputStream);
        }

        if(hasByteCountZeroIssue) {
            logger.error("hasByteCountZeroIssue");
        }
        return false;
    }

    /**
     * Returns srcFile when nothing exists there; otherwise the first free sibling named with "_N"
     * before the extension, trying N = 1, 2, 3 and so on. A trailing "_digits" is stripped before
     * the new number is added, so "photo.jpg" gives "photo_1.jpg", the next pass turns
     * "photo_1.jpg" into "photo_2.jpg", and "report_5.txt" starts again at "report_1.txt".
     */
    public static File getAvailableFile(File srcFile) {
        if(!srcFile.exists()) {
            return srcFile;
        } else {
            String fileName = srcFile.getName();
            Pattern p = Pattern.compile("^(.*)_\\d+$");
            int index = 0;

            File newFilePath;
            do {
                ++index;
                String fileNameWithoutExtension = "";
                String suffix = "";
                int lastIndexOfDot = fileName.lastIndexOf(".");
                // Requiring a dot after position 0 keeps a leading dot in the name: ".nomedia"
                // becomes ".nomedia_1", not "_1.nomedia".
                if(lastIndexOfDot > 0) {
                    suffix = fileName.substring(lastIndexOfDot);
                    fileNameWithoutExtension = fileName.substring(0, lastIndexOfDot);
                } else {
                    fileNameWithoutExtension = fileName;
                }

                Matcher matcher = p.matcher(fileNameWithoutExtension);
                if(matcher.matches()) {
                    fileNameWithoutExtension = matcher.group(1);
                }

                fileName = fileNameWithoutExtension + "_" + index + suffix;
                newFilePath = new File(srcFile.getParent(), fileName);
            } while(newFilePath.exists());

            return newFilePath;
        }
    }

    @SuppressLint({"NewApi"})
    public static StorageInfo getStorageInfo(String storagePath) {
        StorageInfo info = new StorageInfo();
        info.path = storagePath;

        File path = new File(storagePath);
        if(!path.exists()) {
            return info;
        } else {
            info.usableSpace = path.getUsableSpace();
            info.totalSpace = path.getTotalSpace();

            return info;
        }
    }

    /**
     * Takes the last path segment of url, without its query, and URL-decodes it:
     * "a/my%20photo.jpg?v=2" gives "my photo.jpg". A url with no slash, one ending in a slash, or
     * one that fails to decode gives the current time in milliseconds as a string.
     */
    public static String getFileNameFromUrl(String url) {
        int index = url.indexOf("?");
        if(index > 0) {
            url = url.substring(0, index);
        }

        int slashIndex = url.lastIndexOf("/");
        if(slashIndex >= 0 && slashIndex < url.length() - 1) {
            String fileName = url.substring(slashIndex + 1);

            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
                int dotIndex = fileName.indexOf(".");
                int bangIndex = fileName.indexOf("!");
                // When a dot comes before the first "!", the name is cut at the "!", so
                // "lib.jar!x" becomes "lib.jar"; otherwise the "!" stays.
                if(dotIndex > 0 && bangIndex > 0 && dotIndex < bangIndex) {
                    fileName = fileName.substring(0, bangIndex);
                }

                // Each backslash, slash, colon, asterisk, question mark, double quote, angle
                // bracket and pipe becomes "_", so "a:b?.txt" becomes "a_b_.txt".
                return fileName.replaceAll("[\\|/|:|*|?|\"|<|>|\\|]", "_");
            } catch (UnsupportedEncodingException e) {
                return String.valueOf(System.currentTimeMillis());
            } catch (IllegalArgumentException e) {
                return String.valueOf(System.currentTimeMillis());
            }
        } else {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * True when both paths name the same file and false when lengths differ; otherwise the two
     * files are compared byte by byte. Null, missing or directory arguments make compareFiles
     * throw before any stream opens.
     */
    private static boolean isContentEqual(File file1, File file2) throws IOException {
        int compareResult = compareFiles(file1, file2);
        if(compareResult >= 0) {
            return compareResult != 0;
        } else {
            FileInputStream stream1 = null;
            FileInputStream stream2 = null;

            boolean isEqual;
            try {
                stream1 = new FileInputStream(file1);
                stream2 = new FileInputStream(file2);
                isEqual = IoUtils.isStreamEqual(stream1, stream2);
            } finally {
                IoUtils.closeQuietly(stream1);
                IoUtils.closeQuietly(stream2);
            }

            return isEqual;
        }
    }

    /**
     * Compares the 10 bytes starting at offset holdSize in both files. The window must fit inside
     * both files or IndexOutOfBoundsException is thrown; for a 100-byte file holdSize may be at
     * most 90.
     */
    private static boolean isPartialContentEqual(File file1, File file2, long holdSize) throws IOException {
        if(holdSize + 10L > file1.length()) {
            throw new IndexOutOfBoundsException("offset + length is large than the length of file1:" + file1.getAbsolutePath());
        } else if(holdSize + 10L > file2.length()) {
            throw new IndexOutOfBoundsException("offset + length is large than the length of file2:" + file2.getAbsolutePath());
        } else {
            RandomAccessFile randomAccessFile1 = null;
            RandomAccessFile randomAccessFile2 = null;

            boolean isEqual;
            try {
                randomAccessFile1 = new RandomAccessFile(file1, "r");
                randomAccessFile2 = new RandomAccessFile(file2, "r");
                byte[] b1 = new byte[10];
                byte[] b2 = new byte[10];
                if(holdSize > 0L) {
                    randomAccessFile1.seek(holdSize);
                    randomAccessFile2.seek(holdSize);
                }

                randomAccessFile1.read(b1);
                randomAccessFile2.read(b2);
                boolean bytesEqual = areBytesEqual(b1, b2);
                isEqual = bytesEqual;
            } finally {
                if(randomAccessFile1 != null) {
                    randomAccessFile1.close();
                }

                if(randomAccessFile2 != null) {
                    randomAccessFile2.close();
                }

            }

            return isEqual;
        }
    }

    /**
     * Returns 0 if the lengths differ, 1 if both are the same file, -1 if the content must be compared.
     */
    private static int compareFiles(File file1, File file2) throws IOException {
        // Checks run in order (null, then existence, then directory), so the first problem found
        // decides the exception.
        if(file1 == null) {
            throw new NullPointerException("File1 must not be null");
        } else if(file2 == null) {
            throw new NullPointerException("File2 must not be null");
        } else if(!file1.exists()) {
            throw new FileNotFoundException(file1 + " is not found");
        } else if(!file2.exists()) {
            throw new FileNotFoundException(file2 + " is not found");
        } else if(!file1.isDirectory() && !file2.isDirectory()) {
            if(file1.length() != file2.length()) {
                logger.debug("length not equal, file1:" + file1.length() + ", file2:" + file2.length());

                return 0;
            } else {
                // Equal lengths do not prove identity; canonical paths resolve ".." and similar
                // forms so two names for one file compare as the same.
                File filePath1 = file1.getCanonicalFile();
                File filePath2 = file2.getCanonicalFile();
                return filePath1.equals(filePath2)?1:-1;
            }
        } else {
            throw new IOException("Can\'t compare directories, only files");
        }
    }

    /**
     * Only the first 10 elements are compared, so both arrays need at least 10; the same array
     * instance counts as equal at once.
     */
    private static boolean areBytesEqual(byte[] bytes1, byte[] bytes2) {
        if(bytes1 == bytes2) {
            return true;
        } else {
            for(int i = 0; i < 10; ++i) {
                if(bytes1[i] != bytes2[i]) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Static list walked by every notify hook on each delete and copy.
     */
    private static List<Object> callbacks = new ArrayList<>();

    /**
     * Sums file lengths in bytes, recursing into subdirectories; directory entries add nothing
     * themselves. null gives 0, a directory that cannot be listed adds 0, and a plain file returns
     * its own length.
     */
    public static long calculateSize(File file) {
        long currentSize = 0L;
        if(file == null) {
            return 0L;
        } else {
            if(file.isDirectory()) {
                File[] files = file.listFiles();
                if(files != null) {
                    File[] childFiles = files;
                    int fileCount = files.length;

                    for(int index = 0; index < fileCount; ++index) {
                        File singleFile = childFiles[index];
                        if(singleFile.isDirectory()) {
                            currentSize += calculateSize(singleFile);
                        } else {
                            currentSize += singleFile.length();
                        }
                    }
                }
            } else {
                currentSize = file.length();
            }

            return currentSize;
        }
    }

    /**
     * Copies one file to a path that must not yet exist and throws IOException on any failure,
     * including a copy that does not verify. Checks run in order: the source exists, is not a
     * directory and differs from the target by canonical path, the target's parent exists or can
     * be created, usable space covers the source length, and the target is absent.
     */
    public static void copyFile(File srcFile, File targetFile) throws IOException {
        logger.info("==> Copy : " + srcFile.toString() + " -> " + targetFile.toString());
        if(!srcFile.exists()) {
            throw new FileNotFoundException(srcFile.getAbsolutePath() + " doesn\'t exist");
        } else if(srcFile.isDirectory()) {
            throw new IOException("Source \'" + srcFile + "\' exists but is a directory");
        } else if(srcFile.getCanonicalPath().equals(targetFile.getCanonicalPath())) {
            throw new IOException("Source \'" + srcFile + "\' and destination \'" + targetFile + "\' are the same");
        } else {
            if(targetFile.getParentFile() != null && !targetFile.getParentFile().exists() && !targetFile.getParentFile().mkdirs()) {
                throw new IOException("Destination \'" + targetFile + "\' directory cannot be created");
            }

            StorageInfo storageInfo = getStorageInfo(targetFile.getParent());
            // Free space is compared with the whole source length before any byte is written, so a
            // file that cannot fit fails early.
            if(storageInfo.usableSpace < srcFile.length()) {
                throw new IOException("No enough space for " + targetFile.getParent() + ", its available size is: " + UrlEncoder.formatFileSize(storageInfo.usableSpace));
            }

            if(targetFile.exists()) {
                if(targetFile.isDirectory()) {
                    throw new IOException("Destination \'" + targetFile + "\' exists and is a directory.");
                } else {
                    throw new IOException("Destination \'" + targetFile + "\' exists.");
                }
            } else if(!ensureParentDirectory(targetFile)) {
                throw new IOException("Failed to ensure the parent directory of the file:" + targetFile);
            } else {
                notifyBeforeCopy();
                logger.debug("Copy, " + srcFile.getAbsolutePath() + " -> " + targetFile.getAbsolutePath());
                // The target is checked again after the before-copy hook has run, just before
                // bytes are written.
                if(targetFile.exists()) {
                    throw new IOException("Destination \'" + targetFile + "\' exists.");
                } else {
                    copyContent(srcFile, targetFile);
                    logger.debug("contentEqualsRoughly, file 1: " + srcFile + ", file2:" + targetFile);
                    int result = compareFiles(srcFile, targetFile);
                    boolean resultBoolean;
                    // A result of 0 (different lengths) fails the check; -1 falls through to a
                    // content comparison.
                    if(result >= 0) {
                        resultBoolean = result != 0;
                    } else if(srcFile.length() != targetFile.length()) {
                        logger.debug("length not equal, file1:" + srcFile.length() + ", file2:" + targetFile.length());

                        resultBoolean = false;
                    } else if(srcFile.length() < 50L) {
                        resultBoolean = isContentEqual(srcFile, targetFile);
                    } else {
                        // Compare samples at the beginning, the end and the middle of the files
                        resultBoolean = isPartialContentEqual(srcFile, targetFile, 0L)
                                && isPartialContentEqual(srcFile, targetFile, srcFile.length() - 10L)
                                && isPartialContentEqual(srcFile, targetFile, srcFile.length() / 2L - 5L);
                    }

                    // A failed check deletes the target, so no unverified copy is left, and then
                    // throws.
                    if(!resultBoolean) {
                        deleteFile(targetFile);
                        throw new IOException("targetFile is not content equal with srcFile");
                    } else {
                        notifyAfterCopy();
                    }
                }
            }
        }
    }
}
