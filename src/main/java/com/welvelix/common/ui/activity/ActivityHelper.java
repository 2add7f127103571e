package com.welvelix.common.ui.activity;

/**
 * Per-activity helper state kept by TabBaseActivity.
 */
final class ActivityHelper {
}
