// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.rewarded): an amount of a reward type.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final String mText;

    RewardItem(int amount, String type) { mText = amount + " " + type; }

    @Override
    public String toString() { return mText; }
}
