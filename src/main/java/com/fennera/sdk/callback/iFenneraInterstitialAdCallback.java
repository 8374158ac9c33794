package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

/**
 * Implemented by the host app to hear the interstitial.
 */
public interface iFenneraInterstitialAdCallback {
	void onClickEvent(Key.INTERSTITIAL_KEYCODE keycode);

	void onLoadedAdInfo(boolean isLoaded, String message);
}
