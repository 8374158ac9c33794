/*
 * Shows an end-of-session dialog holding one ad, sized to the screen and coloured from stored
 * preferences. The constructor builds, colours and sizes the window. loadAd then does one of three
 * things: it shows a cached ad JSON, it fetches an ad and stores it in the cache (cacheOnly), or
 * it fetches an ad and hands it to showAd on the main thread. showAd reads the first client entry
 * and its first data item, then inflates an image layout or a product layout into t_layout.
 * Results go to the optional callback; without one, several paths finish the host, so the Context
 * must be an Activity.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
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

class EndingPopup extends Dialog implements View.OnClickListener{

	/**
	 * Cast to Activity for finish() and isFinishing(), so callers must pass an Activity.
	 */
	private final Context context;
	/**
	 * May be null; then ok and most failure paths finish the Activity instead of reporting an
	 * event.
	 */
	private iFenneraEndingPopupCallback callback = null;
	/**
	 * Set in showAd's UI runnable to the t_img view of whichever layout was inflated; the
	 * landing-page click listener is attached to it.
	 */
	private ImageView adImage;
	/**
	 * Container that showAd inflates into; only closeBtn (with a callback set) empties it, so
	 * repeated showAd calls add to it.
	 */
	private final LinearLayout layout;

	/**
	 * requestWindowFeature must run before setContentView, or the platform throws; colours and
	 * window size are applied after the views exist.
	 */
	public EndingPopup(Context context, iFenneraEndingPopupCallback callback){
		super(context, R.style.ThemeDim);
		this.context = context;
		this.callback = callback;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fennera_ending_popup);

		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.closeBtn).setOnClickListener(this);
		layout = findViewById(R.id.t_layout);

		// 배경화면 컬러값 변경
        String color_code = PreferenceUtil.getString(context, Key.ENDING_BG_COLOR);

		// Colours change only when a background colour is stored; Color.parseColor throws
		// IllegalArgumentException for unparseable text, caught below.
		if(!TextUtils.isEmpty(color_code)){
			RelativeLayout layout = findViewById(R.id.bar_layout);
			TextView ending_ment = findViewById(R.id.ending_ment);
			try {
				int Code =  Color.parseColor(color_code);
				layout.setBackgroundColor(Code);
				String ending_ment_color = PreferenceUtil.getString(context, Key.ENDING_TEXT_COLOR);
				if(!TextUtils.isEmpty(ending_ment_color)){
					ending_ment.setTextColor(Color.parseColor(ending_ment_color));
				}else{
					// Without a stored text colour, the code inverts each RGB channel and keeps
					// alpha; because subtraction binds before the mask, (255 - x) & 0xFF still
					// yields the inverted low byte, e.g. #FF0000 (0xFFFF0000) gives alpha 255, red
					// 0, green 255, blue 255.
					ending_ment.setTextColor(Color.argb(Code >> 24 & 0xFF, 255 - (Code>>16)&0xFF, 255 - (Code>>8)&0xFF,255 - Code&0xFF));
				}
			} catch (IllegalArgumentException e) {
				// Any colour already applied before the failure stays; the dialog is still built.
				Toast.makeText(context,"#rrggbb 포멧 형식이 아닙니다.",Toast.LENGTH_SHORT).show();
			}

		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (getWindow() != null) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Width leaves a margin against the screen width, height a larger one against the
			// screen height.
			params.width = dm.widthPixels - DeviceUtil.dpToPx(context, 60);
			params.height = dm.heightPixels - DeviceUtil.dpToPx(context, 120);

			// When the device has no hardware back or menu key, the navigation bar height is added
			// back to the height.
			if(hasSoftNavigationBar()) {
				params.height += getNavigationBarHeight();
			}


			// 배경이미지 가로세로 1:1.74 비율을 맞추기 위한 작업
			if((float)params.height / params.width > 1.74) {
				// Caps height at 1.74 times width, e.g. width 900 and height 1860 give ratio 2.07,
				// so height becomes (int)(900*1.74)=1566; shorter windows are left as they are.
				params.height = (int)(params.width * 1.74);
			}

			float dimAmount = PreferenceUtil.getDimAmount(context);
			// A negative stored value is replaced by 0.6.
			if(dimAmount < 0) {
				dimAmount = 0.6f;
			}
			params.dimAmount = dimAmount;
			// dimAmount only takes effect with FLAG_DIM_BEHIND set.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setAttributes(params);
		}

	}

	/**
	 * True only when the device reports neither a hardware back key nor a permanent menu key.
	 */
	private boolean hasSoftNavigationBar() {
	    boolean hasSoftwareKeys;
        boolean hasBack =  KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();
        // if device not provide any of keys
        if(hasBack == false && hasMenu == false) {
            hasSoftwareKeys = true;
        }else {
            hasSoftwareKeys = false;
        }
        return hasSoftwareKeys;

    }

    /**
     * Reads the platform dimen navigation_bar_height; getIdentifier returns 0 when it is absent,
     * so the result is then 0.
     */
    private int getNavigationBarHeight() {
	    Resources res = context.getResources();
	    int result = 0;
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if(resourceId > 0) result = res.getDimensionPixelSize(resourceId);
        return result;
    }

	/**
	 * With cacheOnly true, the ad is fetched into the ENDING_CACHE_DATA preference without
	 * showing; otherwise a cached ad is shown and consumed, or one is fetched and shown.
	 */
	public void loadAd(final boolean cacheOnly){
		// 캐시된 광고 데이터가 있으면 바로 노출한다.
		String cacheData = PreferenceUtil.getString(context, Key.ENDING_CACHE_DATA);
		if(!TextUtils.isEmpty(cacheData)){
            // A cache already exists, so a prefetch has nothing to do.
            if(cacheOnly) {
                dismiss();
                return;
            }


            try {
                // Clearing the cache after showing makes each cached ad appear once; a parse
                // failure skips the clear and falls through to the network request below.
                showAd(new JSONObject(cacheData));
                PreferenceUtil.setString(context, Key.ENDING_CACHE_DATA, "");
                return;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
		} else{
		    if(!DeviceUtil.isNetworkConnected(context)){
		        if(callback != null) {
		            callback.onLoadedAdInfo(false, "noConnectNetwork");
		            dismiss();
                } else{
		            dismiss();
		            // The Activity is finished only without a callback and only when the call was
		            // meant to show an ad.
		            if(!cacheOnly) ((Activity) context).finish();
                }
                return;
            }
        }


        Map<String, String> params = CommonUtils.getDefaultParams(context);
        params.put("s", PreferenceUtil.getString(context, Key.FENNERA_MEDIA_ENDING_S_VALUE));

        // OkHttp runs these callbacks on a background thread, which is why showAd is posted to the
        // main looper below.
        HttpUtil.createCall("https://www.adserver.example/servlet/adbnMobileBanner", params).enqueue(new Callback() {
            @Override
            public void onResponse(Call request, Response response) {

                if(response != null && response.isSuccessful() && response.body() != null) {

                    try {
                        String rsDataParam = response.body().string();
                        // An empty body or one containing EMPTY_AD_KEYWORD is reported as NOFILL.
                        if(TextUtils.isEmpty(rsDataParam) || rsDataParam.contains(Key.EMPTY_AD_KEYWORD)) {
                            if (callback != null){
                                callback.onLoadedAdInfo(false, Key.NOFILL);
                            }
                            dismiss();
                            return;
                        }

                        // Success is reported before parsing, so a JSONException below follows it
                        // with a false report.
                        if (callback != null) callback.onLoadedAdInfo(true, "");
                        final JSONObject response_root = new JSONObject(rsDataParam);

                        if (cacheOnly) {
                            dismiss();
                            // Stored as text for the next loadAd call to show through the cache
                            // path.
                            PreferenceUtil.setString(context, Key.ENDING_CACHE_DATA, response_root.toString());
                            return;
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showAd(response_root);
                            }
                        });
                    } catch (IOException ex){
                        // Reading the body failed; both branches dismiss and finish (unless
                        // cacheOnly), differing only in the callback report.
                        LogUtil.log("ERROR", "error => " + ex.getMessage());
                        if (callback != null){
                            callback.onLoadedAdInfo(false, ex.getMessage());
                            dismiss();
                            if(!cacheOnly) ((Activity) context).finish();
                        } else {
                            dismiss();
                            if(!cacheOnly) ((Activity) context).finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null){
                            callback.onLoadedAdInfo(false, e.getMessage());
                            dismiss();
                            if(!cacheOnly) ((Activity) context).finish();
                        } else {
                            dismiss();
                            if(!cacheOnly) ((Activity) context).finish();
                        }
                    } catch (Exception e) {
                        // Any other exception is only printed; the dialog is neither dismissed nor
                        // reported.
                        System.out.println(e.getLocalizedMessage());
                    }

                } else {
                    // Non-success HTTP status or missing body; response.message() is passed as the
                    // reason.
                    if (callback != null) {
                        callback.onLoadedAdInfo(false, response.message());
                        dismiss();
                        if(!cacheOnly) ((Activity) context).finish();
                    } else {
                        dismiss();
                        if(!cacheOnly) ((Activity) context).finish();
                    }
                }
            }


            @Override
            public void onFailure(Call request, IOException e) {
                LogUtil.log("ERROR", "error => " + e.getMessage());
                // With a callback the Activity is left open; without one it finishes unless
                // cacheOnly.
                if(callback != null) {
                    callback.onLoadedAdInfo(false, e.getMessage());
                    dismiss();
                } else {
                    dismiss();
                    if(!cacheOnly) ((Activity) context).finish();
                }
            }

        });
	}


	/**
	 * Shows the dialog only if the Activity is still alive, then parses before posting the view
	 * work to the main looper. getInt and getString make length and target required: a missing key
	 * throws JSONException, which is caught here.
	 */
	private void showAd(JSONObject response_root) {
		try {

			if(context != null && !((Activity) context).isFinishing()) {
				show();
			}

			JSONObject jObject = response_root.getJSONArray("client").getJSONObject(0);
			JSONArray jsonArray = jObject.getJSONArray("data");

			int data_length	= jObject.getInt("length");
			String target = jObject.getString("target");

			final JSONObject jData = jsonArray.getJSONObject(0);
			final String pcode = jData.optString("pcode");
			final String purl = jData.optString("purl");

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					layout.setVisibility(View.VISIBLE);
					// An empty pcode selects the image layout; any pcode selects the product
					// layout with logo and price.
					if(TextUtils.isEmpty(pcode)){ // 이미지 중심형
                        View.inflate(context, R.layout.ending_ad_layout, layout);
                        adImage = layout.findViewById(R.id.t_img);

                        TextView t_title = layout.findViewById(R.id.t_title);
                        TextView t_desc = layout.findViewById(R.id.t_desc);

                        t_title.setText(jData.optString("pnm"));
                        String desc_web = jData.optString("desc_web", "");
                        if(TextUtils.isEmpty(desc_web)){
                            desc_web = jData.optString("site_desc1", "");
                        }
                        t_desc.setText(desc_web);

                        String[] imgarry = {jData.optString("mimg_300_250"), jData.optString("mimg_250_250"), jData.optString("mimg_640_350"), jData.optString("img")};			/* 이미지 요소 */
                        // Uses the first candidate whose text after the last dot is jpg, png or
                        // gif, e.g. ".../a.png" gives "png"; an empty string gives "" and is
                        // skipped. If none match, no image is loaded.
                        for(int i=0; i<imgarry.length; i++) {
                            String imgUrl = imgarry[i];
                            // 확장자
                            String extension = imgUrl.substring(imgUrl.lastIndexOf(".")+1);
                            if (extension.equals("jpg") || extension.equals("png")|| extension.equals("gif")) {
                                Picasso.with(context).load(CommonUtils.urlProtocolCheck(imgUrl)).fit().into(adImage);
                                break;
                            }
                        }
                    } else { // sr 상품형
					    View.inflate(context, R.layout.ending_sr_layout, layout);
                        ImageView t_logo = layout.findViewById(R.id.t_logo);
                        adImage = layout.findViewById(R.id.t_img);

                        TextView title = layout.findViewById(R.id.t_title);
                        TextView price = layout.findViewById(R.id.t_price);

                        String logoUrl = jData.optString("logo2");
                        if (!TextUtils.isEmpty(logoUrl)) {
                            // A logo2 value not starting with http is treated as a file name under
                            // the image CDN path.
                            Picasso.with(context).load(logoUrl.startsWith("http")?logoUrl:"https://img.adcdn.example/ad/imgfile/" + logoUrl).into(t_logo);
                        }
                        String product = jData.optString("pnm");
                        String priceText = jData.optString("price");
                        if(TextUtils.isEmpty(product)){
                            product = jData.optString("site_desc1", "");
                        }
                        title.setText(product);

                        if (!TextUtils.isEmpty(priceText)) {
                            // Price is comma-formatted and followed by the fennera_won string
                            // resource; with no price the view keeps its layout text.
                            String priceTxt = CommonUtils.getCommaNumeric(priceText)+context.getResources().getString(R.string.fennera_won);
                            price.setText(priceTxt);
                        }

                        String productUrl = jData.optString("img");
                        if (!TextUtils.isEmpty(productUrl)) {
                            Picasso.with(context).load(CommonUtils.urlProtocolCheck(productUrl)).fit().centerInside().into(adImage);
                        }
                    }

                    // Both layouts supply t_img, so adImage is set on either branch.
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The landing URL appends &au_id=, so purl is expected to carry its
                            // own query string.
                            LogUtil.log("landing url : https://www.adserver.example" + purl + "&au_id=" + PreferenceUtil.getString(context, Key.AUID));
                            i.setData(Uri.parse("https://www.adserver.example" + purl + "&au_id=" + PreferenceUtil.getString(context, Key.AUID)));
                            context.startActivity(i);
                            if (callback != null) {
                                callback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                            }
                        }
                    });
                }
            });


		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures report false and dismiss but never finish the Activity.
			if (callback != null) callback.onLoadedAdInfo(false, e.getMessage());
			dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
		if(callback != null) {
			callback.onClickEvent(Key.ENDING_KEYCODE.CANCLE);
		}

	}

	@Override
	public void onClick(View view) {
		// ok reports CLOSE, or finishes the Activity when there is no callback.
		if(view.getId() == R.id.okBtn) {
			dismiss();
			if(callback != null) {
				callback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
			}else {
				((Activity) context).finish();
			}
		}else if(view.getId() == R.id.closeBtn) {
		    // close reports CANCLE; without a callback it only dismisses.
		    dismiss();
            if(callback != null) {
                callback.onClickEvent(Key.ENDING_KEYCODE.CANCLE);
                layout.removeAllViews();
            }
		}
	}
}
