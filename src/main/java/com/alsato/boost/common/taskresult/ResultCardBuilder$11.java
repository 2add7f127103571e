package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;

                        /**
                         * Opens the CPU cooler screen and records the entry with its source.
                         * cardType 4 is logged as "MainPageCard", anything else as
                         * "TaskResultCard".
                         */
                        public final class ResultCardBuilder$11 implements CardClickListener
                        {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$11(ResultCardBuilder builder1)
                            {
                                builder = builder1;
                            }

                            @Override
                            public final void onCardClick(View view)
                            {
                                Intent intent = new Intent(builder.context, CpuCoolerActivity.class);
                                // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which a
                                // non-Activity context needs in order to start an activity.
                                if(!(builder.context instanceof Activity))
                                    intent.addFlags(0x10000000);
                                builder.context.startActivity(intent);
                                EnterEventLogger.logEnter("cpu_cooler", builder.cardType != 4 ? "TaskResultCard" : "MainPageCard");
                            }
                        }
