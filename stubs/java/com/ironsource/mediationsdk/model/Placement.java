// Stand-in for IronSource's Placement (com.ironsource.mediationsdk.model): a name and its reward.
package com.ironsource.mediationsdk.model;

/**
 * Unlike IronSource's class, this stub lacks getters such as getRewardAmount.
 */
public class Placement {
    private final String mName, mRewardName;
    private final int mRewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        mName = name;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    @Override
    public String toString() { return mName + ": " + mRewardAmount + " " + mRewardName; }
}
