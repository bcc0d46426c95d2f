/*
 * Banner dimensions whose width and height cannot change after construction. BANNER and
 * SMART_BANNER are the same instances as SMALL_BANNER and FULL_WIDTH.
 */
package com.adivery.sdk;

import android.widget.LinearLayout;

public class AdSize {

    public static final AdSize SMALL_BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /**
     * Holds layout constants rather than fixed sizes, so width matches the parent and height wraps
     * the content.
     */
    public static final AdSize FULL_WIDTH = new AdSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public static final AdSize BANNER = SMALL_BANNER;
    public static final AdSize SMART_BANNER = FULL_WIDTH;

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
