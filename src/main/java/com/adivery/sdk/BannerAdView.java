package com.adivery.sdk;

import android.content.Context;

/**
 * Public banner view. Every override only delegates to BannerAdViewBase, so all behavior, including
 * retry and sizing, lives there.
 */
public class BannerAdView extends BannerAdViewBase {
    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    public void setBannerAdListener(AdListener listener) {
        super.setBannerAdListener(listener);
    }

    @Override
    public void setBannerSize(AdSize adSize) {
        super.setBannerSize(adSize);
    }

    @Override
    public void setPlacementId(String placementId) {
        super.setPlacementId(placementId);
    }

    @Override
    public void setRetryOnError(boolean retry) {
        super.setRetryOnError(retry);
    }
}
