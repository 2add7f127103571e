package com.welvelix.common;

import androidx.lifecycle.c_2;
import androidx.lifecycle.m_2;
import androidx.lifecycle.v_2;

import java.util.ArrayList;

import logging.Logger;

/**
 * Lifecycle observer that registers itself on construction. Its callbacks only log and change no
 * state.
 */
public class AppStateController implements c_2 {
    public static final Logger logger = new Logger("AppStateController");

    private AppStateController() {
        new ArrayList();
        new ArrayList();
        v_2.k.h.a(this);
    }

    @Override
    public final void a(m_2 owner) {
        // Start events are logged and otherwise ignored.
        logger.debug("No init. Do nothing.");
    }

    @Override
    public final void c(m_2 owner) {
        Logger log = logger;
        log.debug("App goes to background, current Activity: null");
        log.debug("Not inited. Do nothing.");
    }
}
