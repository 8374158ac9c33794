package com.fennera.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fennera.sdk.callback.iFenneraBannerAdCallback;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.fennera.util.HttpUtil;
import com.fennera.util.LogUtil;
import com.fennera.util.PreferenceUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host app's entry to the SDK.
 */
public class FenneraSDK {

	static iFenneraBannerAdCallback mIBannerAdCallback;

	public static void setBannerAdCallback(iFenneraBannerAdCallback callback) {
		mIBannerAdCallback = callback;
	}

	/**
	 * Opens the ending popup of this type (NORMAL or FULL; VIDEO has none). With cacheOnly the ad
	 * is only fetched and stored, and the next open shows it.
	 */
	public static void showEndingPopup(Activity activity, Key.ENDING_TYPE type, iFenneraEndingPopupCallback callback, boolean cacheOnly) {
		if (type == Key.ENDING_TYPE.NORMAL) {
			new EndingPopup(activity, callback).loadAd(cacheOnly);
		} else if (type == Key.ENDING_TYPE.FULL) {
			new FullEndingPopup(activity, callback).loadAd(cacheOnly);
		}
	}

	/** Opens the interstitial; with isPreload the ad is only fetched and stored for the next open. */
	public static void showInterstitial(Activity activity, iFenneraInterstitialAdCallback callback, boolean isPreload) {
		new InterstitialAdDialog(activity, callback).loadAd(isPreload);
	}

	public static void showIntroPopup(Activity activity) {
		new IntroPopupDialog(activity);
	}

	public static void showSimpleEndingPopup(Activity activity, iFenneraEndingPopupCallback callback) {
		new SimpleEndingPopup(activity, callback).show();
	}

	/** The ending popup's bar and text colours, each "#rrggbb"; the popup checks them when it opens. */
	public static void setEndingPopupColors(Context context, String bgColor, String textColor) {
		PreferenceUtil.setString(context, Key.ENDING_BG_COLOR, bgColor);
		PreferenceUtil.setString(context, Key.ENDING_TEXT_COLOR, textColor);
	}

	/** How much the popups dim what lies behind them, from 0 to 1. */
	public static void setDimAmount(Context context, float dimAmount) {
		PreferenceUtil.setString(context, Key.ENDING_POPPUP_DIM_ALPHA, String.valueOf(dimAmount));
	}

	/**
	 * Stores what the banner and the popups read: the user agent, the media's s values from
	 * Url.API_SDK_INFO and the AUID from Url.API_AUID. A failed or unusable answer leaves its
	 * values unset.
	 */
	public static void init(final Context context) {
		PreferenceUtil.setString(context, Key.USER_AGENT, System.getProperty("http.agent"));

		Map<String, String> params = CommonUtils.getDefaultParams(context);
		params.put("mediacode", CommonUtils.getMetaData(context, Key.META_DATA_MEDIA_CODE));
		HttpUtil.createCall(Url.API_SDK_INFO, params).enqueue(new Answer() {
			@Override
			void onText(String text) throws JSONException {
				JSONObject info = new JSONObject(text);
				String us = info.getString("us");
				String bannerS = info.getString("banner_s");
				String endingS = info.getString("ending_s");
				String introS = info.getString("intro_s");
				PreferenceUtil.setString(context, Key.FENNERA_MEDIA_US_VALUE, us);
				PreferenceUtil.setString(context, Key.FENNERA_MEDIA_BANNER_S_VALUE, bannerS);
				PreferenceUtil.setString(context, Key.FENNERA_MEDIA_ENDING_S_VALUE, endingS);
				PreferenceUtil.setString(context, Key.FENNERA_MEDIA_INTRO_S_VALUE, introS);
			}
		});

		CommonUtils.getAdId(context, new CommonUtils.OnCallbackAdidListener() {
			@Override
			public void onCallbackADID(String adid) {
				Map<String, String> params = CommonUtils.getDefaultParams(context);
				params.put("adid", adid);
				HttpUtil.createCall(Url.API_AUID, params).enqueue(new Answer() {
					@Override
					void onText(String text) {
						if (!TextUtils.isEmpty(text)) PreferenceUtil.setString(context, Key.AUID, text);
					}
				});
			}
		});
	}

	/** Hands a successful answer's text to onText and logs every failure. */
	private abstract static class Answer implements Callback {
		abstract void onText(String text) throws JSONException;

		@Override
		public void onFailure(Call call, IOException e) {
			LogUtil.log("init", "request failed => " + e.getMessage());
		}

		@Override
		public void onResponse(Call call, Response response) {
			try {
				if (!response.isSuccessful() || response.body() == null) {
					LogUtil.log("init", "error => " + response.message());
					return;
				}
				onText(response.body().string());
			} catch (IOException | JSONException e) {
				LogUtil.log("init: unusable answer", e);
			}
		}
	}
}
