/*
 * A mutable pair of two strings set by the constructor.
 */
package com.alsato.boost.common.taskresult.model;

public final class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
