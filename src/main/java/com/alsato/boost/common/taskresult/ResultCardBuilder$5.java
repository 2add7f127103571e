package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.common.EnterEventLogger;

                        /**
                         * Opens the app manager screen and records an "app_manager" entry.
                         * cardType 4 is logged as "MainPageCard", anything else as
                         * "TaskResultCard".
                         */
                        public final class ResultCardBuilder$5 implements CardClickListener {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$5(ResultCardBuilder builder) {
                                this.builder = builder;

                            }

                            @Override
                            public final void onCardClick(View view) {
                                Intent intent = new Intent(builder.context, AppManagerActivity.class);
                                // Without FLAG_ACTIVITY_NEW_TASK, starting from a non-Activity
                                // context makes Android throw.
                                if (!(builder.context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                builder.context.startActivity(intent);
                                EnterEventLogger.logEnter("app_manager", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
                            }

                        }
