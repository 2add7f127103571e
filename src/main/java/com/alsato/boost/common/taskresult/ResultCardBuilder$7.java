package com.alsato.boost.common.taskresult;

import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;

                        /**
                         * Turns on the overcharge alert, then removes the card from its parent so
                         * it cannot be tapped again.
                         */
                        public final class ResultCardBuilder$7 implements CardClickListener {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$7(ResultCardBuilder builder) {
                                this.builder = builder;

                            }

                            @Override
                            public final void onCardClick(View view) {
                                // The alert is enabled before the view is removed, so the setting
                                // is applied even if the removal fails.
                                ChargeMonitorManager.getInstance(builder.context).enableOverchargeAlert();

                                // Dismiss this card from view
                                ((ViewGroup) view.getParent()).removeView(view);
                            }

                        }
