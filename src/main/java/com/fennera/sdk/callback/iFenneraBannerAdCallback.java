package com.fennera.sdk.callback;

/**
 * Implemented by the host app to hear whether RectBannerView loaded an ad.
 */
public interface iFenneraBannerAdCallback {
	void onLoadedAdInfo(boolean isLoaded, String message);
}
