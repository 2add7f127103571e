package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.EnterEventLogger;

                        /**
                         * Opens the battery saver landing screen and records the entry. cardType 4
                         * is logged as "MainPageCard", anything else as "TaskResultCard".
                         */
                        public final class ResultCardBuilder$13 implements CardClickListener
                        {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$13(ResultCardBuilder builder1)
                            {
                                builder = builder1;
                            }

                            @Override
                            public final void onCardClick(View view)
                            {
                                Intent intent = new Intent(builder.context, BatterySaverLandingActivity.class);
                                // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which a
                                // non-Activity context needs in order to start an activity.
                                if(!(builder.context instanceof Activity))
                                    intent.addFlags(0x10000000);
                                builder.context.startActivity(intent);
                                EnterEventLogger.logEnter("battery_saver", builder.cardType != 4 ? "TaskResultCard" : "MainPageCard");
                            }
                        }
