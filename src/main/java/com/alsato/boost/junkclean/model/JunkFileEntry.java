/*
 * Plain holder for one junk file's path, size, package name and label.
 */
package com.alsato.boost.junkclean.model;

public final class JunkFileEntry {
    public String path;
    public long size;
    public String packageName;
    public String label;
}
