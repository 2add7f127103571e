/*
 * Base for junk scanners: holds the application context, not the passed one, plus the ScanProgress
 * options and excluded paths that subclasses read in scan.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;

import com.alsato.boost.junkclean.model.ScanProgress;

import java.util.Set;

public abstract class JunkScanner implements JunkScanListener {

    ScanProgress options;
    Context context;
    Set<String> excludedPaths;

    JunkScanner(Context context, ScanProgress options, Set<String> excludedPaths) {
        this.context = context.getApplicationContext();
        this.options = options;
        this.excludedPaths = excludedPaths;
    }
}
