package com.alsato.boost.common.taskresult;

import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.autoboost.business.AutoBoostManager;

                        /**
                         * Turns on auto boost, then removes the card from its parent so it cannot
                         * be tapped again.
                         */
                        public final class ResultCardBuilder$1 implements CardClickListener {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$1(ResultCardBuilder builder) {
                                this.builder = builder;

                            }

                            @Override
                            public final void onCardClick(View view) {
                                // Auto boost is enabled before the view is removed, so the setting
                                // is applied even if the removal fails.
                                AutoBoostManager.getInstance(builder.context).enableAutoBoost();

                                // Dismiss this card from view
                                ((ViewGroup)view.getParent()).removeView(view);
                            }

                        }
