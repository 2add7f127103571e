package com.alsato.boost.common.taskresult;

import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.toolbar.core.ToolbarController;

                        /**
                         * Shows the toolbar, then removes the card from its parent so it cannot be
                         * tapped again.
                         */
                        public final class ResultCardBuilder$9 implements CardClickListener {

                            final ResultCardBuilder builder;

                            public ResultCardBuilder$9(ResultCardBuilder builder) {
                                this.builder = builder;

                            }

                            @Override
                            public final void onCardClick(View view) {
                                // The toolbar is shown before the view is removed, so it appears
                                // even if the removal fails.
                                ToolbarController.getInstance(builder.context).showToolbar();

                                // Dismiss this card from view
                                ((ViewGroup) view.getParent()).removeView(view);
                            }

                        }
