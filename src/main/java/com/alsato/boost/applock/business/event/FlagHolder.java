/*
 * Mutable holder for one public boolean, set through the constructor.
 */
package com.alsato.boost.applock.business.event;

public final class FlagHolder {

    public boolean flag;


    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
