// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): the banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    final int mWidth = 320, mHeight = 50;
}
