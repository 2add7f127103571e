/*
 * Sends one analytics event named "enter_" plus the page, e.g. page Main gives enter_Main, with
 * the caller's location under "where".
 */
package com.alsato.boost.common;

import com.welvelix.common.analytics.AnalyticsManager;

public final class EnterEventLogger {

    public static void logEnter(String page, String where) {
        AnalyticsManager.getInstance().sendEvent("enter_" + page,
                new AnalyticsManager.ParamBuilder()
                        .put("where", where)
                        .params);
    }

}
