/*
 * Holds one set of similar photos, with a list of photos in insertion order and a separate set of
 * the ones the user has selected. Selection is tracked by set membership, so a photo counts once
 * however often it is selected. A group's time and sort order come from its first photo's
 * dateTime, so the order photos are added matters. getBestPhoto picks the photo to keep by clarity
 * and then by file age, and copyGroups gives fresh photo lists while keeping each group's
 * selection set.
 */
package com.alsato.boost.similarphoto.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PhotoGroup implements Comparable {
    public String name;
    public List<PhotoItem> photos;
    /**
     * Subset of photos, not a copy; callers add and remove PhotoItem references that are expected
     * to come from photos.
     */
    public Set<PhotoItem> selectedPhotos;

    /**
     * 用来排序
     *
     * @param another 比较对象
     * @return 排序结果
     */
    @Override
    public final int compareTo(Object another) {
        PhotoGroup thatGroup = (PhotoGroup) another;
        // The sign of the long difference is mapped to -1, 0 or 1 instead of casting it to int, so
        // a large time gap cannot overflow into the wrong sign.
        long day = this.getTime() - thatGroup.getTime();
        return day > 0 ? 1 : (day == 0 ? 0 : -1);
    }

    public PhotoGroup(String name) {
        this.photos = new ArrayList<>();
        this.selectedPhotos = new HashSet<>();
        this.name = name;
    }

    public final void addPhoto(PhotoItem photo) {
        this.photos.add(photo);
    }

    /**
     * Returns null for an empty group, and also as soon as any photo has negative clarity, since
     * the whole group is then treated as unscored.
     */
    public final PhotoItem getBestPhoto() {
        PhotoItem bestPhoto = null;
        Iterator it = this.photos.iterator();

        while (it.hasNext()) {
            PhotoItem photo = (PhotoItem) it.next();
            if (photo.clarity < 0) {
                return null;
            }

            // Highest clarity wins; on a tie the photo whose file has the smaller lastModified is
            // kept. For example, clarities 40, 55 and 55 with ages 9 and 7 pick the second 55.
            if (bestPhoto == null || bestPhoto.clarity < photo.clarity || bestPhoto.clarity == photo.clarity && bestPhoto.file.lastModified() > photo.file.lastModified()) {
                bestPhoto = photo;
            }
        }

        return bestPhoto;
    }

    public final boolean isSelected(PhotoItem photo) {
        return this.selectedPhotos.contains(photo);
    }

    public final void selectPhoto(PhotoItem photo) {
        this.selectedPhotos.add(photo);
    }

    public final void deselectPhoto(PhotoItem photo) {
        this.selectedPhotos.remove(photo);
    }

    public final void clearSelection() {
        this.selectedPhotos.clear();
    }

    public final long getTime() {
        // An empty group reports 0, which sorts it before any group with a positive first-photo
        // time.
        return this.photos.isEmpty() ? 0L : this.photos.get(0).dateTime;
    }


    /**
     * Each copy gets its own photo list, so reordering or adding photos does not touch the source
     * group.
     */
    public static List<PhotoGroup> copyGroups(List<PhotoGroup> photoGroups) {
        List<PhotoGroup> copies = new ArrayList<>(photoGroups.size());
        Iterator iterator = photoGroups.iterator();

        while (iterator.hasNext()) {
            PhotoGroup group = (PhotoGroup) iterator.next();
            PhotoGroup copy = new PhotoGroup(group.name);
            copy.photos = new ArrayList<>(group.photos);
            // The selection set is shared by reference, so selecting or deselecting on a copy also
            // changes the original group.
            copy.selectedPhotos = group.selectedPhotos;
            copies.add(copy);
        }

        return copies;
    }
}
