/*
 * Simple holder pairing a name with a size, both set by the constructor.
 */
package com.alsato.boost.junkclean.model;

public final class NameSizePair {
    public String name;
    public long size;

    public NameSizePair(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
