// A plain stand-in for the Mintegral (MBridge) ad SDK.
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
