package com.alsato.boost.phoneboost.model;

/**
 * Holds total and available memory in bytes and derives the used bytes and a rounded usage
 * percentage from them.
 */
public final class MemoryInfo {

    public long totalBytes;

    public long availableBytes;

    public boolean valid = false;

    public MemoryInfo(long totalBytes, long availBytes) {
        this.totalBytes = totalBytes;
        this.availableBytes = availBytes;
    }

    public final long getUsedBytes() {
        return totalBytes - availableBytes;
    }

    /**
     * Example: total 4096, available 1024 gives 3072 / 4096 * 100 = 75.0, rounded to 75.
     */
    public final int getUsagePercent() {
        return (int) Math.round(((double) (totalBytes - availableBytes) / (double) totalBytes * 100));
    }

    @Override
    public final String toString() {
        return "total: " + (totalBytes / 1024 / 1024) + ", avail: " + (availableBytes / 1024 / 1024);
    }
}
