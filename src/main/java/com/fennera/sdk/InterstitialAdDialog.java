/*
 * Shows a dimmed, non-cancelable dialog that loads one interstitial ad as JSON and either caches
 * it for later or displays it. loadAd tries a cached ad from preferences first, then checks the
 * network, then enqueues an HTTP request. Each outcome is reported through the callback's
 * onLoadedAdInfo. Display goes through showAd, which runs on the main thread and clears the cache
 * afterwards, so a cached ad is shown once. showAd fills either a text/image layout or a product
 * layout, depending on whether the ad has a pcode. Ad clicks, the close button and Back report
 * through onClickEvent.
 */
package com.fennera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.fennera.util.DeviceUtil;
import com.fennera.util.HttpUtil;
import com.fennera.util.LogUtil;
import com.fennera.util.PreferenceUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 *
 * Class : InterstitialAdDialog  
 *
 */ 
class InterstitialAdDialog extends Dialog implements View.OnClickListener {

	/**
	 * May be null, and every use is guarded. When it is null and there is no network during a
	 * non-preload load, the host Activity is finished instead.
	 */
	private iFenneraInterstitialAdCallback callback = null;

	/** context */
	private final Context context;

	/** full image layout */
	private final RelativeLayout fullImgLayout;

	/** text ad layout */
	private final LinearLayout textLayout;

	/**
	 * The context must be an Activity, because loadAd and showAd cast it.
	 */
	public InterstitialAdDialog(Context context, iFenneraInterstitialAdCallback callback) {
		super(context, R.style.ThemeDim);
		this.context = context;
		this.callback = callback;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fennera_interstitial_popup2);
		fullImgLayout = findViewById(R.id.fullimg_layout);
		textLayout = findViewById(R.id.t_layout);
		findViewById(R.id.btn_layout).setOnClickListener(this);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		if(getWindow() != null) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window is the screen size minus 60dp of width and 120dp of height, plus the
			// navigation bar height on devices without hardware menu and back keys.
			lp.width = dm.widthPixels - DeviceUtil.dpToPx(context, 60);
			lp.height = dm.heightPixels - DeviceUtil.dpToPx(context, 120);
			if(hasSoftNavigationBar())
				lp.height += getNavigationBarHeight();

			// Caps height at 1.74 times the width; e.g. width 1020 and height 2000 give a ratio of
			// 1.96, so the height becomes 1774.
			if(((float)lp.height / (float)lp.width) > 1.74) {
				lp.height = (int) (lp.width * 1.74);
			}

			// A negative stored value means none was set, so the default dim of 0.6 is used.
			float dim = PreferenceUtil.getDimAmount(context);
			if(dim < 0)
				dim = 0.6f;

			lp.dimAmount = dim;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setAttributes(lp);
		}
		// Not cancelable, so touching outside does nothing and Back goes only through
		// onBackPressed.
		setCancelable(false);
	}

	/**
	 * With isPreload true this only fetches and caches the ad and reports success; with false it
	 * displays the ad.
	 */
	public void loadAd(boolean isPreload) {
		final String cacheData = PreferenceUtil.getString(context, Key.INTERSTITIAL_CACHE_DATA);
		boolean isCacheData = !TextUtils.isEmpty(cacheData);
		// A cached ad takes precedence over the network; preloading with a cache present reports
		// success at once without fetching again.
		if(isCacheData) {
			if(isPreload) {
				if (callback != null) callback.onLoadedAdInfo(true, "");
				dismiss();

			} else {
				// Posted to the main looper because showAd shows the dialog and edits views. The
				// cache is cleared only if the stored string parsed as JSON.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							final JSONObject obj = new JSONObject(cacheData);
							showAd(obj);
							PreferenceUtil.setString(context, Key.INTERSTITIAL_CACHE_DATA, "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			return;
		}

		// With no network, failure is reported as "noConnectNetwork", or, with no callback, the
		// Activity is finished unless this is a preload.
		if (!DeviceUtil.isNetworkConnected(context)) {
			if (callback != null) {
				callback.onLoadedAdInfo(false, "noConnectNetwork");
				dismiss();
			} else {
				dismiss();
				if (!isPreload) ((Activity) context).finish();
			}
			return;
		}

		Map<String, String> params = CommonUtils.getDefaultParams(context);
		params.put("s", PreferenceUtil.getString(context, Key.FENNERA_MEDIA_INTRO_S_VALUE));

		// OkHttp runs these callbacks off the main thread, which is why display below is posted to
		// the main looper.
		HttpUtil.createCall("https://www.ads.example/servlet/adbnMobileBanner", params).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.log("ERROR", "error => " + e.getMessage());
				if (callback != null)
					callback.onLoadedAdInfo(false, e.getMessage());
				dismiss();
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (response == null || !response.isSuccessful() || response.body() == null) {
					LogUtil.log("ERROR", "error => " + response.message());
					if (callback != null)
						callback.onLoadedAdInfo(false, response.message());
					dismiss();
					return;
				}

				try {
					String defaultHtml = response.body().string();

					// A body containing EMPTY_AD_KEYWORD counts as no fill and is reported with
					// Key.NOFILL before any JSON parsing.
					if (defaultHtml.contains(Key.EMPTY_AD_KEYWORD)) {
						if (callback != null)
							callback.onLoadedAdInfo(false, Key.NOFILL);
						dismiss();
						return;
					}

					final JSONObject obj = new JSONObject(defaultHtml);

					// Preload stores the serialized JSON for the next non-preload loadAd call and
					// leaves the dialog as it is.
					if (isPreload) {
						PreferenceUtil.setString(context, Key.INTERSTITIAL_CACHE_DATA, obj.toString());
						if (callback != null)
							callback.onLoadedAdInfo(true, "");
						return;
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							showAd(obj);
							PreferenceUtil.setString(context, Key.INTERSTITIAL_CACHE_DATA, "");
						}
					});

				} catch (IOException e) {
					LogUtil.log("ERROR", "error => " + e.getMessage());
					if (callback != null)
						callback.onLoadedAdInfo(false, e.getMessage());
					dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null)
						callback.onLoadedAdInfo(false, e.getMessage());
					dismiss();
				}
			}
		});



	}

	/**
	 * Expects the shape client[0].data[0] and uses only that first ad item; a missing "length" or
	 * "target" throws and ends in the catch below.
	 */
	private void showAd(JSONObject obj) {
		try {
			// Shows only while the Activity is not finishing; the views are filled either way.
			if (context != null && !((Activity) context).isFinishing()) {
				show();
			}

			JSONArray dataArray = obj.getJSONArray("client");
			JSONObject dataObj = dataArray.getJSONObject(0);
			JSONArray jsonArray = dataObj.getJSONArray("data");
			int length = dataObj.getInt("length");                                                        // 광고 개수
			String target = dataObj.getString("target");

			// Both containers are emptied so a repeated show does not stack inflated views.
			fullImgLayout.removeAllViews();
			textLayout.removeAllViews();
			textLayout.setVisibility(View.VISIBLE);
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			String pcode = jsonObject.optString("pcode");
			final String purl = jsonObject.optString("purl");

			// An empty pcode selects the plain ad layout with the light view hidden; otherwise the
			// product layout is used with it visible.
			if (TextUtils.isEmpty(pcode)) {
				findViewById(R.id.fennera_light).setVisibility(View.INVISIBLE);
				View.inflate(context, R.layout.interstitial_ad_layout, textLayout);

				ImageView t_img = textLayout.findViewById(R.id.t_img);
				TextView t_title = textLayout.findViewById(R.id.t_title);
				TextView t_desc = textLayout.findViewById(R.id.t_desc);

				t_title.setText(jsonObject.optString("pnm"));

				String site_desc = jsonObject.optString("desc_web");
				if (TextUtils.isEmpty(site_desc))
					site_desc = jsonObject.optString("site_desc1");
				t_desc.setText(site_desc);

				// Candidates are tried in this order, and the first ending in jpg, png or gif
				// wins. Index 0 fills the whole dialog and hides the text layout; any later index
				// loads into t_img. E.g. an empty first entry yields extension "", so a second
				// entry ending ".png" loads into t_img. If none match, no image loads.
				String[] urls = {
						jsonObject.optString("mimg_720_1230"),
						jsonObject.optString("mimg_300_250"),
						jsonObject.optString("mimg_250_250"),
						jsonObject.optString("mimg_640_350"),
						jsonObject.optString("img"),
				};

				for (int i = 0; i < urls.length; i++) {
					String ext = urls[i].substring(urls[i].lastIndexOf(".") + 1);
					if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
						if (i == 0) {
							textLayout.setVisibility(View.GONE);

							ImageView full = new ImageView(context);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							full.setLayoutParams(lp);
							fullImgLayout.addView(full);
							Picasso.with(context).load(CommonUtils.urlProtocolCheck(urls[i])).fit().into(full);
						} else {
							Picasso.with(context).load(CommonUtils.urlProtocolCheck(urls[i])).fit().into(t_img);
						}
						break;
					}
				}

			} else {
				findViewById(R.id.fennera_light).setVisibility(View.VISIBLE);
				View.inflate(context, R.layout.interstitial_sr_layout, textLayout);

				ImageView t_logo = textLayout.findViewById(R.id.t_logo);
				ImageView t_img = textLayout.findViewById(R.id.t_img);
				TextView t_title = textLayout.findViewById(R.id.t_title);
				TextView t_price = textLayout.findViewById(R.id.t_price);
				TextView t_title1 = textLayout.findViewById(R.id.t_title1);
				TextView t_title2 = textLayout.findViewById(R.id.t_title2);

				String logoImg = jsonObject.optString("logo2");
				if (!TextUtils.isEmpty(logoImg)) {
					// A relative logo path is prefixed with the CDN base; anything starting with
					// "http" is used as is.
					if (!logoImg.startsWith("http"))
						logoImg = "https://img.ads-cdn.example/ad/imgfile/" + logoImg;

					Picasso.with(context).load(logoImg).into(t_logo);
				}

				String title = jsonObject.optString("pnm");
				String price = jsonObject.optString("price");

				if (TextUtils.isEmpty(title))
					title = jsonObject.optString("site_desc1");

				t_title1.setText(jsonObject.optString("site_name"));
				t_title2.setText(jsonObject.optString("site_desc"));
				t_title.setText(title);
				// The price is shown only when present, passed through getCommaNumeric and
				// followed by the fennera_won string.
				if (!TextUtils.isEmpty(price))
					t_price.setText(CommonUtils.getCommaNumeric(price) + context.getResources().getString(R.string.fennera_won));

				String imgUrl = jsonObject.optString("img");
				if (!TextUtils.isEmpty(imgUrl)) {
					Picasso.with(context).load(CommonUtils.urlProtocolCheck(imgUrl)).fit().into(t_img);
				}
			}

			// A click reports ADCLICK, then opens the ad host plus purl plus "&au_id=" and the
			// stored AUID in a viewer. This assumes purl already carries a query string.
			fullImgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null)
						callback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					LogUtil.log("landing url : https://www.ads.example" + purl + "&au_id=" + PreferenceUtil.getString(context, Key.AUID));
					intent.setData(Uri.parse("https://www.ads.example" + purl + "&au_id=" + PreferenceUtil.getString(context, Key.AUID)));
					context.startActivity(intent);
				}
			});

		} catch (JSONException e1) {
			e1.printStackTrace();
			if (callback != null)
				callback.onLoadedAdInfo(false, e1.getMessage());
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The close button reports CLOSE before clearing the views and dismissing.
		if(v.getId() == R.id.btn_layout) {
			if(callback != null)
				callback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);

			textLayout.removeAllViews();
			fullImgLayout.removeAllViews();
			dismiss();
		}
	}

	@SuppressLint("NewApi")
	private boolean hasSoftNavigationBar() {
		// The soft-bar check is a heuristic: a bar is assumed only when the device has neither a
		// permanent menu key nor a hardware back key.
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return !hasMenuKey && !hasBackKey;
	}

	private int getNavigationBarHeight() {
		Resources resources = context.getResources();
		// Reads the platform's navigation_bar_height dimension, returning 0 when the resource does
		// not exist.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int height = 0;

		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId);
		}

		return height;
	}


	/**
	 * Unlike the close button, Back dismisses first and reports CLOSE afterwards.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
		if(callback != null)
			callback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
	}
}
