package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

/**
 * Implemented by the host app to hear the ending popups (EndingPopup, FullEndingPopup,
 * SimpleEndingPopup).
 */
public interface iFenneraEndingPopupCallback {
	void onClickEvent(Key.ENDING_KEYCODE keycode);

	void onLoadedAdInfo(boolean isLoaded, String message);
}
