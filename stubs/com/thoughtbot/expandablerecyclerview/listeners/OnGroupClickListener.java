// Stand-in for thoughtbot expandable-recycler-view 1.4 (com.thoughtbot:expandablerecyclerview), which the registry does not serve for androidx.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /**
     * @return true when the click expanded the group, false when it collapsed it
     */
    boolean onGroupClick(int flatPos);
}
