/*
 * Wraps a MemoryInfo in a mutable field so the reference can be replaced.
 */
package com.alsato.boost.phoneboost.model;

public final class MemoryInfoHolder {
    public MemoryInfo info;

    public MemoryInfoHolder(MemoryInfo info) {
        this.info = info;
    }
}
