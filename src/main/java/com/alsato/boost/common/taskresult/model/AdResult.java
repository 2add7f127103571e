/*
 * Card data naming the ad placement that AdResultView loads.
 */
package com.alsato.boost.common.taskresult.model;

public final class AdResult extends BaseTaskResult {
    public String adPlacement;
}
