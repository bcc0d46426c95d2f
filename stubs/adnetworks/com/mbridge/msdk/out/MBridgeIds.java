// A plain stand-in for the Mintegral (MBridge) ad SDK.
package com.mbridge.msdk.out;

public class MBridgeIds {
    final String placementId;
    final String unitId;

    MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
