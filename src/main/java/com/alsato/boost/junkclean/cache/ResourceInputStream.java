package com.alsato.boost.junkclean.cache;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The rule resource's stream as it is stored: the zip's bytes pass through unchanged.
 */
final class ResourceInputStream extends FilterInputStream {

    ResourceInputStream(InputStream in) {
        super(in);
    }
}
