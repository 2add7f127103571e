package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.view.View;

import com.alsato.boost.applock.AppLockHelper;
import com.alsato.boost.common.EnterEventLogger;

                        /**
                         * Starts app lock setup. It needs an Activity context; with any other
                         * context the tap is only logged as an error, and no entry event is
                         * recorded.
                         */
                        public final class ResultCardBuilder$12 implements CardClickListener
                        {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$12(ResultCardBuilder builder1)
                            {
                                builder = builder1;
                            }

                            @Override
                            public final void onCardClick(View view)
                            {
                                if(!(builder.context instanceof Activity))
                                {
                                    ResultCardBuilder.logger.error("Context must be Activity. Ignore AppLock card view.");
                                    return;
                                } else
                                {
                                    // App lock is prepared before the setup screen starts, and the
                                    // entry event is logged only after both steps.
                                    AppLockHelper.prepareAppLock(builder.context);
                                    AppLockHelper.startAppLockSetup((Activity)builder.context);
                                    EnterEventLogger.logEnter("app_lock", builder.cardType != 4 ? "TaskResultCard" : "MainPageCard");
                                    return;
                                }
                            }
                        }
