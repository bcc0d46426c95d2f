// A plain stand-in for the Unity Ads SDK.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    /**
     * Stores nothing in this stub, unlike Unity Ads, where commit saves the set values for the
     * SDK.
     */
    public void commit() {
    }
}
