// Stand-in for Google Mobile Ads' VideoController (not served by any registry here): no video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
