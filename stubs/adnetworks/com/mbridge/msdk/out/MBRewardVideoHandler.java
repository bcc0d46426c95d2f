// A plain stand-in for the Mintegral (MBridge) ad SDK.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Fills every load of a unit; a show plays the video to its end and closes with a complete view. */
public class MBRewardVideoHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    /**
     * Only unitId is kept; the Mintegral handler also uses the context and placementId.
     */
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Fills at once with no network request.
        handler.post(() -> {
            if (ids.unitId == null || ids.unitId.isEmpty()) {
                listener.onVideoLoadFail(ids, "unit id is empty");
                return;
            }
            ready = true;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }

    public void show() {
        final boolean wasReady = ready;
        ready = false;
        handler.post(() -> {
            if (!wasReady) {
                listener.onShowFail(ids, "no ad is ready");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        });
    }
}
