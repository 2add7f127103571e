/*
 * Carries one upload and download speed reading together with the name of the network it was taken
 * on.
 */
package com.alsato.boost.networkanalysis.model;

public final class NetworkSpeedEvent {
    public long uploadSpeed;
    public long downloadSpeed;
    public String networkName;

    public NetworkSpeedEvent(long uploadSpeed, long downloadSpeed, String networkName) {
        this.uploadSpeed = uploadSpeed;
        this.downloadSpeed = downloadSpeed;
        this.networkName = networkName;
    }

}
