package com.welvelix.common;

import provider.BaseFileProvider;

/**
 * Adds no behavior of its own; everything comes from BaseFileProvider.
 */
public class ThFileProvider extends BaseFileProvider {
}
