// Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads): a code and a message.
package com.google.android.gms.ads;

public class AdError {
    private final String mText;

    public AdError(int code, String message) { mText = code + ": " + message; }

    @Override
    public String toString() { return mText; }
}
