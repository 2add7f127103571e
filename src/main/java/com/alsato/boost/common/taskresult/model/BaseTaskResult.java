/*
 * Fields shared by the result card models: an ordering value and an optional card-wide click
 * handler.
 */
package com.alsato.boost.common.taskresult.model;

import com.alsato.boost.common.taskresult.CardClickListener;

public class BaseTaskResult {
    public int sortOrder;
    public CardClickListener clickAction;
}
