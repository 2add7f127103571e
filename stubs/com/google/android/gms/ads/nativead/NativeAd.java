// Stand-in for Google Mobile Ads' nativead.NativeAd (not served by any registry here): the type a
// native load hands out; this stand-in never makes one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
