/*
 * Bundles the current speeds, the total transferred bytes and the per-app stats list for one
 * analysis result.
 */
package com.alsato.boost.networkanalysis.model;

import java.util.List;

public final class NetworkSummary {
    public long uploadSpeed;
    public long downloadSpeed;
    public long totalUploadBytes;
    public long totalDownloadBytes;
    public List<AppNetworkStats> apps;
}
