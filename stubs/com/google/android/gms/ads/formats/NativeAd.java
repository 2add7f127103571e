// Stand-in for Google Mobile Ads' formats.NativeAd (not served by any registry here): the image
// asset type that unified native ads hand out.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
