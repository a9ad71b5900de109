/*
 * Loads the SpaceBreaker native library when the class loads and, after the base setup, creates
 * AdMob ads with interstitial, rewarded and banner ids from string resources.
 */
package com.quaneno.spacebreaker;

import android.content.res.Resources;
import android.os.Bundle;

public class GameActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		createAdMob(
				res.getString(R.string.AdMobAdInterstitialId),
				res.getString(R.string.AdMobAdRewardedId),
				res.getString(R.string.AdMobAdBannerId));
	}

	static {
		System.loadLibrary("SpaceBreaker");
	}
}
