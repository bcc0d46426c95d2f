// A plain stand-in for the Mintegral (MBridge) ad SDK.
package com.mbridge.msdk.system;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.SDKInitStatusListener;
import java.util.HashMap;
import java.util.Map;

public class a implements MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context, final SDKInitStatusListener listener) {
        final boolean valid = !isEmpty(map.get("appId")) && !isEmpty(map.get("appKey"));
        // Only checks that both keys are non-empty and ignores the context, which Mintegral's init
        // uses.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) listener.onInitSuccess();
            else listener.onInitFail("appId and appKey are required");
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
