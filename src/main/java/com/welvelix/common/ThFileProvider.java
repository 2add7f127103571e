package com.welvelix.common;

import androidx.core.content.FileProvider;

/**
 * Adds no behavior of its own; everything comes from FileProvider.
 */
public class ThFileProvider extends FileProvider {
}
