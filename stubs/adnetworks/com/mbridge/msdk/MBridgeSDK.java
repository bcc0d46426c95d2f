// A plain stand-in for the Mintegral (MBridge) ad SDK.
package com.mbridge.msdk;

public interface MBridgeSDK {
}
