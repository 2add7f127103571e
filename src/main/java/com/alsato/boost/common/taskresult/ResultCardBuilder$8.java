package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;

                        /**
                         * Opens the notification cleaner guide and records a
                         * "notification_cleaner" entry. cardType 4 is logged as "MainPageCard",
                         * anything else as "TaskResultCard".
                         */
                        public final class ResultCardBuilder$8 implements CardClickListener {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$8(ResultCardBuilder builder) {
                                this.builder = builder;

                            }

                            @Override
                            public final void onCardClick(View view) {
                                Intent intent = new Intent(builder.context, NotificationCleanGuideActivity.class);
                                // Without FLAG_ACTIVITY_NEW_TASK, starting from a non-Activity
                                // context makes Android throw.
                                if (!(builder.context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                builder.context.startActivity(intent);
                                EnterEventLogger.logEnter("notification_cleaner", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
                            }

                        }
