// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): a View measured to its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdSize mSize;
    private String mUnitId;
    private AdListener mListener;
    private OnPaidEventListener mPaid;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize s) { mSize = s; }
    public void setAdUnitId(String id) { mUnitId = id; }
    public void setAdListener(AdListener l) { mListener = l; }
    public void setOnPaidEventListener(OnPaidEventListener l) { mPaid = l; }

    /**
     * The listener runs before loadAd returns here, with no network request; Google Mobile Ads
     * reports the result later.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = MobileAds.load("AdView.loadAd", mUnitId);
        if (error != null) {
            mListener.onAdFailedToLoad(error);
            return;
        }
        mListener.onAdLoaded();
        MobileAds.paid(mPaid);
    }

    public void pause() { Log.i("GoogleMobileAds", "AdView.pause()"); }
    public void resume() { Log.i("GoogleMobileAds", "AdView.resume()"); }
    public void destroy() { Log.i("GoogleMobileAds", "AdView.destroy()"); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(mSize.mWidth * d), Math.round(mSize.mHeight * d));
    }
}
