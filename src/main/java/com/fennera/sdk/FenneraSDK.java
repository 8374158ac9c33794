package com.fennera.sdk;

import com.fennera.sdk.callback.iFenneraBannerAdCallback;

/**
 * The host app's entry to the SDK.
 */
public class FenneraSDK {

	static iFenneraBannerAdCallback mIBannerAdCallback;

	public static void setBannerAdCallback(iFenneraBannerAdCallback callback) {
		mIBannerAdCallback = callback;
	}
}
