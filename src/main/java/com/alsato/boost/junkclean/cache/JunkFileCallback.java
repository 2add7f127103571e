package com.alsato.boost.junkclean.cache;

import com.alsato.boost.junkclean.model.NameSizePair;

/**
 * Receives the files a search finds, and is asked between files whether to stop.
 */
public interface JunkFileCallback {
    void onFileFound(NameSizePair file);

    boolean isCancelled();
}
