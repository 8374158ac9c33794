/*
 * Shows a full-screen ending dialog with one ad and a single close area, loading ads much like
 * EndingPopup. Both classes read and write the same ENDING_CACHE_DATA preference, so an ad cached
 * by either one is shown and cleared by whichever calls loadAd next. loadAd shows the cached ad or
 * fetches a new one. Fetched ads are either cached (cacheOnly) or posted to showAd on the main
 * thread, which inflates the image or product layout. Unlike EndingPopup, the fetch failure path
 * finishes the Activity whenever the call was not cacheOnly, even when a callback exists.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

class FullEndingPopup extends Dialog implements View.OnClickListener {
    private ImageView adImage;

    private iFenneraEndingPopupCallback callback = null;
    /**
     * Must be an Activity, since finish() and isFinishing() are called through a cast.
     */
    private final Context context;
    /**
     * Emptied at the start of each showAd, so repeated calls show one ad.
     */
    private final LinearLayout layout;

    /**
     * No window sizing here; the ThemeDim style and layout define the full-screen look.
     */
    public FullEndingPopup(final Context context, iFenneraEndingPopupCallback callback){
        super(context, R.style.ThemeDim);
        this.context = context;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fennera_fullending_popup);
        findViewById(R.id.btn_layout).setOnClickListener(this);
        layout = findViewById(R.id.t_layout);
    }



    public void loadAd(final boolean cacheOnly){
        // 캐시된 광고 데이터가 있으면 메인 스레드에서 노출한다.
        final String cacheData = PreferenceUtil.getString(context, Key.ENDING_CACHE_DATA);

        if(!TextUtils.isEmpty(cacheData)){
            if(cacheOnly) {
                dismiss();
                return;
            }

            // Shown via the main looper. A cache that fails to parse is only printed: the method
            // returns below either way, so no request follows, and the cache is not cleared.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAd(new JSONObject(cacheData));
                        PreferenceUtil.setString(context, Key.ENDING_CACHE_DATA, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        } else{
            // Without a network connection, the result is reported and the dialog dismissed; the
            // Activity is finished only when there is no callback and the call was not cacheOnly.
            if(!DeviceUtil.isNetworkConnected(context)){
                if(callback != null) {
                    callback.onLoadedAdInfo(false, "noConnectNetwork");
                    dismiss();
                } else{
                    dismiss();
                    if(!cacheOnly) ((Activity) context).finish();
                }
                return;
            }
        }


        Map<String, String> params = CommonUtils.getDefaultParams(context);

        params.put("s", PreferenceUtil.getString(context, Key.FENNERA_MEDIA_ENDING_S_VALUE));

        HttpUtil.createCall("https://www.adserver.example/servlet/adbnMobileBanner",params).enqueue(new Callback() {
            @Override
            public void onFailure(Call request, IOException e) {
                LogUtil.log("ERROR", "error => " + e.getMessage());
                if(callback != null) {
                    callback.onLoadedAdInfo(false, e.getMessage());
                }
                dismiss();
                if(!cacheOnly) ((Activity) context).finish();
            }

            @Override
            public void onResponse(Call request, final Response response) {

                if(response != null && response.isSuccessful() && response.body() != null) {
                    try {
                        String rsDataParam = response.body().string();
                        // There is no empty-body check here; an empty body reaches the JSON parse
                        // and fails there after success was reported.
                        if(rsDataParam.contains(Key.EMPTY_AD_KEYWORD)){
                            // userid 파라미터가 포함되어 있으면 no fill
                            if(callback != null) {
                                callback.onLoadedAdInfo(false, Key.NOFILL);
                            }
                            dismiss();
                            return;
                        }
                        // Reported before parsing, so a JSONException below follows it with a
                        // false report.
                        if (callback != null){
                            callback.onLoadedAdInfo(true, "");
                        }
                        final JSONObject response_root = new JSONObject(rsDataParam);

                        if (cacheOnly) {
                            dismiss();
                            // Saved for a later loadAd, which shows it through the cache path.
                            PreferenceUtil.setString(context, Key.ENDING_CACHE_DATA, response_root.toString());
                            return;
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showAd(response_root);
                            }
                        });

                    } catch (IOException e) {
                        // A body read failure is logged but not reported to the callback.
                        LogUtil.log("ERROR", "error => " + e.getMessage());
                        dismiss();
                        if(!cacheOnly) ((Activity) context).finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null){
                            callback.onLoadedAdInfo(false, e.getMessage());
                        }
                        dismiss();
                        if(!cacheOnly) ((Activity) context).finish();
                    }
                } else {
                    // Non-success status or missing body; the HTTP reason phrase is passed as the
                    // message.
                    LogUtil.log("ERROR", "error => " + response.message());
                    if (callback != null) {
                        callback.onLoadedAdInfo(false, response.message());
                    }
                    dismiss();
                    if(!cacheOnly) ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Always reached on the main thread, so views are built directly. getInt and getString make
     * length and target required; a missing key jumps to the catch.
     */
    private void showAd(JSONObject response_root){
        try {
            if(context != null && !((Activity) context).isFinishing()) show();

            layout.removeAllViews();
            JSONObject jObject = response_root.getJSONArray("client").getJSONObject(0);
            JSONArray jsonArray = jObject.getJSONArray("data");
            int data_length	= jObject.getInt("length");
            String target = jObject.getString("target");
            layout.setVisibility(View.VISIBLE);

            JSONObject jData = jsonArray.getJSONObject(0);
            String pcode = jData.optString("pcode");
            final String purl = jData.optString("purl");
            // An empty pcode selects the image layout; otherwise the full-screen product layout is
            // used.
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

                final String[] imgarry = {jData.optString("mimg_300_250"), jData.optString("mimg_250_250"), jData.optString("mimg_640_350"), jData.optString("img")};
                // Loads the first candidate ending in jpg, png or gif; an empty URL yields an
                // empty extension and is skipped.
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
                View.inflate(context, R.layout.full_ending_sr_layout, layout);
                ImageView t_logo = layout.findViewById(R.id.t_logo);
                adImage = layout.findViewById(R.id.t_img);

                TextView title = layout.findViewById(R.id.t_title);
                TextView price = layout.findViewById(R.id.t_price);
                String logoUrl = jData.optString("logo2");

                if (!TextUtils.isEmpty(logoUrl)) {
                    // Relative logo names are prefixed with the image CDN path.
                    Picasso.with(context).load(logoUrl.startsWith("http")?logoUrl:"https://img.adcdn.example/ad/imgfile/" + logoUrl).into(t_logo);

                }
                String product = jData.optString("pnm");
                String priceText = jData.optString("price");
                if(TextUtils.isEmpty(product)){
                    product = jData.optString("site_desc1", "");
                }

                title.setText(product);

                if (!TextUtils.isEmpty(priceText)) {
                    // Comma-formatted price plus the fennera_won string.
                    String priceTxt = CommonUtils.getCommaNumeric(priceText)+context.getResources().getString(R.string.fennera_won);
                    price.setText(priceTxt);
                }

                String productUrl = jData.optString("img");

                if (!TextUtils.isEmpty(productUrl)) {
                    Picasso.with(context).load(CommonUtils.urlProtocolCheck(productUrl)).fit().into(adImage);
                }
            }

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported before the landing page opens; the URL appends &au_id=
                    // to purl.
                    if (callback != null) {
                        callback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    LogUtil.log("landing url : https://www.adserver.example" + purl + "&au_id=" + PreferenceUtil.getString(context, Key.AUID));
                    i.setData(Uri.parse("https://www.adserver.example" + purl + "&au_id=" + PreferenceUtil.getString(context, Key.AUID)));
                    context.startActivity(i);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors report false and dismiss, without finishing the Activity.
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

        if(view.getId() == R.id.btn_layout) {
            // Dismiss is delayed 200 ms while the CLOSE event or finish() runs immediately, so the
            // callback fires while the dialog is still up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },200);
            if(callback != null) {
                callback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
            }else {
                ((Activity) context).finish();
            }

        }
    }
}
