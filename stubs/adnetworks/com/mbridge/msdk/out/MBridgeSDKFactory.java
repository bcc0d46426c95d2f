// A plain stand-in for the Mintegral (MBridge) ad SDK.
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.a;

public class MBridgeSDKFactory {
    private static final a SDK = new a();

    public static a getMBridgeSDK() {
        return SDK;
    }
}
