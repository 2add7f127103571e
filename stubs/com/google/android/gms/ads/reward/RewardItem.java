// Stand-in for Google Mobile Ads' RewardItem (not served by any registry here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
