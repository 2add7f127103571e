package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;

                        /**
                         * Opens the junk scan screen and records a "junk_clean" entry. cardType 4
                         * is logged as "MainPageCard", anything else as "TaskResultCard".
                         */
                        public final class ResultCardBuilder$4 implements CardClickListener {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$4(ResultCardBuilder builder) {
                                this.builder = builder;

                            }

                            @Override
                            public final void onCardClick(View view) {
                                Intent intent = new Intent(builder.context, ScanJunkActivity.class);
                                // Without FLAG_ACTIVITY_NEW_TASK, starting from a non-Activity
                                // context makes Android throw.
                                if (!(builder.context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                builder.context.startActivity(intent);
                                EnterEventLogger.logEnter("junk_clean", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
                            }

                        }
