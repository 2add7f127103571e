/*
 * Stores what is needed to find a photo in the recycle bin and restore it: a row id, the path it
 * came from, the uuid naming its bin file, and when it was moved there.
 */
package com.alsato.boost.similarphoto.model;

/**
 * 回收站中的照片的数据
 */
public final class RecycledPhotoRecord {
    public long id;
    public String sourcePath;//图片原来所在的路径
    public String uuid; //用来定位回收站中的文件的标识
    public long deletedTime;//图片移到回收站的时间

    @Override
    public final String toString() {
        // The id part is left out when id is 0 or less, so records without an assigned id print
        // only path, uuid and time.
        String s = id > 0 ? "id: " + id + ", " : "";
        return s + "sourcePath: " + sourcePath + ", uuid: " + uuid + ", deletedTime: " + deletedTime;
    }
}
