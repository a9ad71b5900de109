/*
 * Loads the SpaceBreaker native library and adds nothing to the base setup, so no ad object is
 * created here.
 */
package com.quaneno.spacebreaker;

import android.os.Bundle;

public class GameActivityTV extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	static {
		System.loadLibrary("SpaceBreaker");
	}
}
