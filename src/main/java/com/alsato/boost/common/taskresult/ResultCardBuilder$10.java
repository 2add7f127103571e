package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.view.View;

import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;

                        /**
                         * Opens the notification binding dialog. It needs an Activity context, so
                         * with any other context the tap is only logged as an error.
                         */
                        public final class ResultCardBuilder$10 implements CardClickListener
                        {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$10(ResultCardBuilder builder1)
                            {
                                builder = builder1;
                            }

                            @Override
                            public final void onCardClick(View view)
                            {
                                // BindNotificationDialogActivity.start takes an Activity, so the
                                // cast is only done after this check.
                                if(!(builder.context instanceof Activity))
                                {
                                    ResultCardBuilder.logger.error("Context must be Activity. Ignore Notification Permission card view.");
                                    return;
                                } else
                                {
                                    BindNotificationDialogActivity.start((Activity)builder.context);
                                    return;
                                }
                            }
                        }
