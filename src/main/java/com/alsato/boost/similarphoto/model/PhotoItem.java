/*
 * Describes one photo found by the similar-photo scan: its file, optional in-memory bitmap and
 * thumbnail bytes, a clarity score, a distance, its size and its time. Photos sort by dateTime,
 * and describe builds a multi-line summary for debug display.
 */
package com.alsato.boost.similarphoto.model;

import android.graphics.Bitmap;

import com.welvelix.common.util.UrlEncoder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PhotoItem implements Comparable {
    public Bitmap bitmap;
    public byte[] thumbnailData;

    public File file;//照片文件
    /**
     * The default of -1 is negative, so PhotoGroup.getBestPhoto returns null for any group holding
     * this photo until a score of 0 or more is set.
     */
    public int clarity = -1;

    public int distance;
    public long size;  //这张图片的大小
    public long dateTime = 0; //照片的时间
    public int width = 0;
    public int height = 0;


    /**
     * 用来按dateTime 排序
     *
     * @param another 比较对象
     * @return 排序结果
     */
    @Override
    public final int compareTo(Object another) {
        PhotoItem thatPhoto = (PhotoItem) another;
        // Uses the sign of the long difference rather than casting it, so photos far apart in time
        // still compare correctly.
        long d = this.dateTime - thatPhoto.dateTime;
        return d > 0 ? 1 : (d == 0 ? 0 : -1);
    }


    public PhotoItem(File file) {
        this.file = file;
    }

    public final String describe() {
        // Fixed pattern and US locale keep the debug text the same on every device; a dateTime of
        // 0 or less prints "null" instead of the epoch.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
        return new StringBuilder().append("Dist: ").append(this.distance)
                .append("\nClarify: ").append(this.clarity)
                .append("\nSize: ").append(UrlEncoder.formatFileSize(this.size))
                .append("\nDateTime: ").append(this.dateTime <= 0 ? "null" : df.format(new Date(this.dateTime))).toString();
    }
}
