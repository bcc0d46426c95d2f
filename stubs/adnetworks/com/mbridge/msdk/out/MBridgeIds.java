// A plain stand-in for the Mintegral (MBridge) ad SDK.
package com.mbridge.msdk.out;

public class MBridgeIds {
    final String unitId;

    MBridgeIds(String unitId) {
        this.unitId = unitId;
    }
}
