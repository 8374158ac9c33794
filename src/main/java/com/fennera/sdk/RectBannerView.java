/*
 * Shows one banner ad inside a RelativeLayout. It waits for a stored setting, sizes an inner
 * container by banner type, requests one ad over HTTP and fills the container with an inflated
 * layout whose images Picasso loads. Every constructor calls onInit, which retries on a Timer
 * until the value under Key.FENNERA_MEDIA_BANNER_S_VALUE is stored, then posts UI work that builds
 * the container and calls getBannerData. The HTTP answer arrives on a background thread, so each
 * view change is posted to the main looper, and the container stays invisible until its image load
 * has been started. Results go to the static banner callback; no-fill answers, bad statuses and
 * read or parse errors also clear all child views through mRemoveAllViews.
 */
package com.fennera.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennera.util.HttpUtil;
import com.fennera.util.LogUtil;
import com.fennera.util.DeviceUtil;
import com.fennera.util.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RectBannerView extends RelativeLayout {

    /**
     * View references are re-bound after each inflate into the container; the deferred Picasso
     * loads target whatever ImageView mContentIv points to when they run.
     */
    private ImageView mContentIv;
    private TextView mTitle;
    private TextView mPrice;
    /**
     * Found by R.id.bacon_check in whichever layout was inflated, and made visible only when
     * mIsBacon is set.
     */
    private CheckBox mCheckbox;

    private final ArrayList<AdItem> arrayList = new ArrayList<>();
    /**
     * Two product-ad layouts; one is picked at random for product ads of any type other than
     * BANNER_300x250 and BANNER_600x600.
     */
    private final int[] Banner_Layout_ids = new int[]{R.layout.banner_sr_layout, R.layout.banner_sr_layout2};
    private final Context mContext;
    /**
     * Counts consecutive waits for the stored banner setting; it scales the retry delay and stops
     * the retries after six. It is atomic because Timer threads and the constructing thread both
     * touch it.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);
    /**
     * When positive, the container takes exactly this height instead of a type-based size; it is
     * read only when this view's own layout height is MATCH_PARENT or WRAP_CONTENT.
     */
    private int mParentHeight = 0;
    private String mBannerType = "BANNER_320x50";
    /**
     * Set by setBacon or by the adBacon XML attribute; when true, each inflate path shows the
     * layout's bacon_check checkbox.
     */
    private boolean mIsBacon = false;
    /**
     * One shared runnable, posted to the main looper from the network callbacks because
     * removeAllViews must run on the UI thread; it drops the container and everything inflated
     * into it.
     */
    private final Runnable mRemoveAllViews = new Runnable() {
        @Override
        public void run() {
            removeAllViews();
        }
    };

    /**
     * Constructor
     *
     * @param context context
     */
    public RectBannerView(Context context) {
        super(context);

        // mContext must be assigned before onInit, which reads it at once for the network check
        // and the new container.
        this.mContext = context;
        this.mBannerType = "BANNER_320x50";
        onInit();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs   config
     */
    public RectBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Runs before onInit so the XML type and bacon flag are in place when the posted sizing
        // work and the response handling read them.
        initAdAttrs(context, attrs);
        onInit();
    }

    /**
     * Constructor
     *
     * @param context      context
     * @param attrs        config
     * @param defStyleAttr defStyle
     */
    public RectBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initAdAttrs(context, attrs);
        onInit();
    }

    /**
     * Set banner type
     *
     * @param context context
     * @param type    banner type
     */
    public RectBannerView(Context context, String type) {
        super(context);

        this.mContext = context;
        // A null or empty type passed here is replaced with BANNER_320x50 by onInit.
        this.mBannerType = type;
        onInit();
    }

    /**
     * 배너타입 설정
     */
    public void setAdType(String adType) {
        // Sizing reads mBannerType inside the work onInit posts, and layout choice reads it again
        // when the response arrives, so a type set right after construction on the UI thread can
        // still apply.
        mBannerType = adType;
    }

    /**
     * 베이컨 배너 설정
     */
    public RectBannerView setBacon() {
        // Returns this so the call can be chained onto construction; the flag is read only when an
        // ad layout is inflated after the response.
        mIsBacon = true;

        return this;
    }

    /**
     * Reads the adType and adBacon attributes from the XML attribute set with no default style or
     * default resource.
     */
    private void initAdAttrs(Context context, AttributeSet attrs) {
        TypedArray a = null;

        try {
            a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FenneraAdView, 0, 0);

            mBannerType = a.getString(R.styleable.FenneraAdView_adType);
            mIsBacon = a.getBoolean(R.styleable.FenneraAdView_adBacon, false);

            // A layout that omits adType gets BANNER_CUSTOM, which matches no sizing branch, so
            // the container stays MATCH_PARENT by WRAP_CONTENT and images later load with
            // centerInside on white.
            if (TextUtils.isEmpty(mBannerType)) {
                mBannerType = "BANNER_CUSTOM";
            }

        } catch (Exception e) {
            // If reading fails partway, mBannerType may be left null; onInit then sets
            // BANNER_320x50.
            LogUtil.log("RectBannerView occurred Exception!", e);
        } finally {
            // The null check covers a failure inside obtainStyledAttributes itself; otherwise the
            // TypedArray is always recycled.
            if (a != null) {
                a.recycle();
            }
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void onResume() {

    }

    public void onPause() {
    }

    // 값이 변경되면 호출됨 . 변경된 뷰 크기 값 조정 가능
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogUtil.log("hasWindowFocus = " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each call either schedules a delayed retry of itself or posts the container build; it does
     * nothing when the device has no network.
     */
    private void onInit() {
        LogUtil.log("rectBanner onInit !!!!");

        // Stops after six delayed retries: the seventh call sees a count of 6, resets it to 0 so a
        // later construction starts fresh, and shows nothing.
        if (RetryCount.get() > 5) {
            RetryCount.set(0);
            return;
        }

        // The banner request sends this stored value as its 's' parameter, so while it is empty
        // the whole init is retried later instead of requesting.
        if (TextUtils.isEmpty(PreferenceUtil.getString(getContext(), Key.FENNERA_MEDIA_BANNER_S_VALUE))) {
            LogUtil.log("adsdk banner 설정값을 아직 받지못하여 재시도!!!");
            final Timer timer = new Timer();
            // The delay grows linearly, 500 ms, 1000 ms and so on up to 3000 ms, about 10.5 s
            // across six retries. Each Timer fires once and is cancelled inside its task so its
            // thread ends; the retried onInit therefore runs off the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    onInit();
                }
            }, 500 * RetryCount.incrementAndGet());
            return;
        } else {
            // Reset once the value is present, so a new retry chain would start again at 500 ms.
            RetryCount.set(0);
        }

        if (TextUtils.isEmpty(mBannerType)) {
            mBannerType = "BANNER_320x50";
        }
        // With no network connection nothing is built or requested and no callback is fired.
        if (DeviceUtil.isNetworkConnected(mContext)) {
            // postOnAnimation moves the view work onto the UI thread, which matters when onInit
            // was reached from a Timer thread.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    // Clears the result of any earlier build so only one container is ever
                    // present.
                    removeAllViews();
                    setGravity(Gravity.CENTER_HORIZONTAL);

                    // The container defaults to full width and wrapped height; a fixed layout
                    // height on this view skips the type-based sizing below and keeps these
                    // defaults.
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    RelativeLayout container = new RelativeLayout(mContext);

                    // 설정된 layout height 가 fill_parent or wrap_content 상태인 경우
                    if (getLayoutParams() != null && getLayoutParams().height < 0) {

                        // parent view에 높이가 설정되어 있을 경우 동일하게 배너 높이 설정
                        if (mParentHeight > 0) {
                            params.height = mParentHeight;
                        } else {
                            // getDimension gives pixels as a float, truncated by the cast.
                            // BANNER_CUSTOM and any unknown type match no branch and keep the
                            // default params.
                            if (mBannerType.equals("BANNER_320x50")) {
                                params.width = (int) getResources().getDimension(R.dimen.rect_banner_width);
                                params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_50);
                            } else if (mBannerType.equals("BANNER_320x100")) {
                                params.width = (int) getResources().getDimension(R.dimen.rect_banner_width);
                                params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_100);
                            } else if (mBannerType.equals("BANNER_300x250")) {
                                params.width = (int) getResources().getDimension(R.dimen.rect_banner_width_300);
                                params.height = (int) getResources().getDimension(R.dimen.rect_banner_height_250);
                            } else if (mBannerType.equals("BANNER_600x600")) {

                                // A square as wide as the screen's current width in portrait or
                                // its current height in landscape; a 1080 by 1920 pixel portrait
                                // screen gives a 1080 by 1080 container.
                                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    params.width = params.height = dm.widthPixels;
                                } else {
                                    params.width = params.height = dm.heightPixels;
                                }
                            }
                        }
                    }

                    container.setLayoutParams(params);
                    container.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The request is enqueued before addView, but the response handlers post their
                    // UI work to the main looper, so it runs after this runnable has added the
                    // container.
                    getBannerData(container);
                    addView(container);
                }
            });

        }
    }

    private void getBannerData(final RelativeLayout container) {
        // Default request parameters plus 's', the stored setting onInit waited for.
        Map<String, String> param = CommonUtils.getDefaultParams(mContext);
        param.put("s", PreferenceUtil.getString(mContext, Key.FENNERA_MEDIA_BANNER_S_VALUE));
        // INVISIBLE, not GONE, so the container keeps its layout space and gets a height before it
        // is shown once an image load has been started.
        container.setVisibility(View.INVISIBLE);

        HttpUtil
                .createCall(Url.API_MOBILE_BANNER, param)
                .enqueue(new Callback() {
                    // Runs on the HTTP client's background thread, so nothing here touches views
                    // directly; all view work is posted to the main looper.
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any unsuccessful status or missing body takes the last else branch,
                        // which reports response.message() and clears the view.
                        if (null != response && response.isSuccessful() && response.body() != null) {

                            try {
                                // The body can be read only once; string() may throw IOException,
                                // which is caught below.
                                String data = response.body().string();

                                // A plain substring test on the raw body, before any JSON parsing,
                                // marks a no-fill answer: the callback gets false with Key.NOFILL
                                // and the view is cleared.
                                if (data.contains(Key.EMPTY_AD_KEYWORD)) {
                                    if (FenneraSDK.mIBannerAdCallback != null)
                                        FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, Key.NOFILL);
                                    new Handler(Looper.getMainLooper()).post(mRemoveAllViews);
                                } else {

                                    if (mBannerType == null) {
                                        mBannerType = "BANNER_320x50";
                                    }

                                    // Only the first 'client' entry and its first 'data' item are
                                    // used; a missing array or index throws JSONException and
                                    // takes the failure path.
                                    JSONObject jClient = new JSONObject(data).getJSONArray("client").getJSONObject(0);
                                    JSONArray jData = jClient.getJSONArray("data");
                                    // These two reads keep no value, but they throw JSONException
                                    // when 'length' or 'target' is absent or not convertible,
                                    // sending the response to the failure path.
                                    jClient.getInt("length");
                                    jClient.getString("target");
                                    final JSONObject jItem = jData.getJSONObject(0);
                                    // An empty pcode selects an image-only ad; a non-empty one
                                    // selects a product ad with title, price and logo. optString
                                    // returns an empty string for an absent key.
                                    String pcode = jItem.optString("pcode");
                                    // Kept for the click listener, which appends it to the domain
                                    // root.
                                    final String purl = jItem.optString("purl");

                                    // Captures jItem, pcode and purl for the posted work; layouts
                                    // are inflated into the container that onInit has already
                                    // attached.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (TextUtils.isEmpty(pcode)) {

                                                // BANNER_300x250 or BANNER_600x600
                                                if (mBannerType.equals("BANNER_300x250") || mBannerType.equals("BANNER_600x600")) {
                                                    // Candidate image URLs in order of preference,
                                                    // ending with the original 'img'; the first whose
                                                    // extension is jpg, png or gif is the only one
                                                    // shown.
                                                    final ArrayList<String> AdList = new ArrayList<String>();
                                                    if (mBannerType.equals("BANNER_300x250")) {
                                                        // 대상 사이즈 : 300 * 250
                                                        AdList.add(jItem.optString("mimg_300_250"));

                                                        // 대상 사이즈 : 640 * 350
                                                        AdList.add(jItem.optString("mimg_640_350"));

                                                        // 대상 사이즈 : 850 * 800
                                                        AdList.add(jItem.optString("mimg_850_800"));

                                                        // 대상 사이즈 : 250 * 250
                                                        AdList.add(jItem.optString("mimg_250_250"));

                                                        // 대상 사이즈 : 원본 배너의 가로, 세로 사이즈
                                                        AdList.add(jItem.optString("img"));
                                                    } else {
                                                        // 대상 사이즈 : 850 * 800
                                                        AdList.add(jItem.optString("mimg_850_800"));

                                                        // 대상 사이즈 : 250 * 250
                                                        AdList.add(jItem.optString("mimg_250_250"));

                                                        // 대상 사이즈 : 원본 배너의 가로, 세로 사이즈
                                                        AdList.add(jItem.optString("img"));
                                                    }

                                                    for (int i = 0; i < AdList.size(); i++) {
                                                        // Takes the text after the last dot: 'x/ad.png'
                                                        // gives 'png'. With no dot lastIndexOf is -1, so the
                                                        // whole string is compared; an absent key gives an
                                                        // empty string and is skipped. The compare is case
                                                        // sensitive, so 'PNG' is skipped too.
                                                        String imgExt = AdList.get(i).substring(AdList.get(i).lastIndexOf(".") + 1);

                                                        if (imgExt.equals("jpg") || imgExt.equals("png") || imgExt.equals("gif")) {
                                                            if (mBannerType.equals("BANNER_300x250")) {
                                                                // Inflating with the container as root attaches the
                                                                // new views to it, so the findViewById calls below
                                                                // search them.
                                                                View.inflate(mContext, R.layout.banner_ad_300_250_layout, container);
                                                            } else {
                                                                View.inflate(mContext, R.layout.banner_ad_600_600_layout, container);
                                                            }

                                                            if (mIsBacon) {
                                                                mCheckbox = (CheckBox) container.findViewById(R.id.bacon_check);
                                                                mCheckbox.setVisibility(View.VISIBLE);
                                                            }

                                                            mContentIv = (ImageView) container.findViewById(R.id.t_img);

                                                            final int pos = i;
                                                            // pos copies the loop index because the anonymous
                                                            // class needs an effectively final value. fit()
                                                            // scales the download to the ImageView's measured
                                                            // size and centerCrop fills it, and the container is
                                                            // revealed in the same step.
                                                            container.post(new Runnable() {
                                                                public void run() {
                                                                    // 이미지 로드 및 컨테이너 visible
                                                                    Picasso
                                                                            .with(mContext)
                                                                            .load(CommonUtils.urlProtocolCheck(AdList.get(pos))).fit().centerCrop()
                                                                            .into(mContentIv);
                                                                    container.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                            // Stops at the first usable candidate so only one
                                                            // layout is inflated.
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // BANNER_320x100 gets its own list; BANNER_320x50,
                                                    // BANNER_CUSTOM and any other type try the wide
                                                    // strip formats.
                                                    final ArrayList<String> AdList = new ArrayList<String>();
                                                    if (mBannerType.equals("BANNER_320x100")) {
                                                        // 대상 사이즈 : 320 * 100
                                                        AdList.add(jItem.optString("mimg_320_100"));

                                                        // 대상 사이즈 : 300 * 180
                                                        AdList.add(jItem.optString("mimg_300_180"));

                                                        // 대상 사이즈 : 640 * 350
                                                        AdList.add(jItem.optString("mimg_640_350"));

                                                        // 대상 사이즈 : 300 * 65
                                                        AdList.add(jItem.optString("mimg_300_65"));

                                                        // 대상 사이즈 : 원본 배너의 가로, 세로 사이즈
                                                        AdList.add(jItem.optString("img"));
                                                    } else {
                                                        // 대상 사이즈 : 720 * 120
                                                        AdList.add(jItem.optString("mimg_720_120"));

                                                        // 대상 사이즈 : 300 * 65
                                                        AdList.add(jItem.optString("mimg_300_65"));

                                                        // 대상 사이즈 : 728 * 90
                                                        AdList.add(jItem.optString("mimg_728_90"));

                                                        // 대상 사이즈 : 960 * 100
                                                        AdList.add(jItem.optString("mimg_960_100"));

                                                        // 대상 사이즈 : 원본 배너의 가로, 세로 사이즈
                                                        AdList.add(jItem.optString("img"));
                                                    }

                                                    for (int i = 0; i < AdList.size(); i++) {

                                                        String imgExt = AdList.get(i).substring(AdList.get(i).lastIndexOf(".") + 1);

                                                        if (imgExt.equals("jpg") || imgExt.equals("png") || imgExt.equals("gif")) {

                                                            // 원본 이미지만 남은 경우 이미지와 문구를 함께 표시
                                                            if (i == AdList.size() - 1) {

                                                                // This layout pairs the image with a text line and
                                                                // is used only when the original 'img' is the first
                                                                // usable candidate.
                                                                View.inflate(mContext, R.layout.banner_ad_layout2, container);

                                                                mContentIv = (ImageView) container.findViewById(R.id.t_img);

                                                                if (mIsBacon) {
                                                                    mCheckbox = (CheckBox) container.findViewById(R.id.bacon_check);
                                                                    mCheckbox.setVisibility(View.VISIBLE);
                                                                }

                                                                // The cast requires t_img to sit directly in a
                                                                // LinearLayout in this layout. The image is made
                                                                // square by giving it the container's height as its
                                                                // width.
                                                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentIv.getLayoutParams();

                                                                int heightPx = container.getHeight(); // 컨테이너 높이
                                                                // The container was added in this same UI pass and
                                                                // has probably not been laid out, so getHeight is
                                                                // often 0; the rect_banner_height_100 resource is
                                                                // then used for BANNER_320x100 and
                                                                // rect_banner_height_50 for every other type.
                                                                if (heightPx == 0) {
                                                                    if (mBannerType.equals("BANNER_320x100")) {
                                                                        heightPx = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_100); // BANNER_320x100
                                                                    } else {
                                                                        heightPx = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_50); // BANNER_320x50
                                                                    }
                                                                }
                                                                layoutParams.width = heightPx;
                                                                mContentIv.setLayoutParams(layoutParams);

                                                                TextView textView = (TextView) container.findViewById(R.id.t_title);
                                                                // site_desc1 is preferred; desc_web is used when it
                                                                // is empty or absent.
                                                                String desc = jItem.optString("site_desc1");
                                                                if (TextUtils.isEmpty(desc)) {
                                                                    desc = jItem.optString("desc_web"); // WEB 전용 배너 사용자 문구
                                                                }
                                                                textView.setText(desc);

                                                                final int pos = i;
                                                                mContentIv.post(new Runnable() {
                                                                    public void run() {
                                                                        // 이미지 로드
                                                                        if (mBannerType.equals("BANNER_320x100")) {
                                                                            // centerInside shows the whole image inside the
                                                                            // square for BANNER_320x100; the other types crop to
                                                                            // fill it.
                                                                            Picasso
                                                                                    .with(mContext)
                                                                                    .load(CommonUtils.urlProtocolCheck(AdList.get(pos))).fit().centerInside()
                                                                                    .into(mContentIv);
                                                                        } else {
                                                                            Picasso
                                                                                    .with(mContext)
                                                                                    .load(CommonUtils.urlProtocolCheck(AdList.get(pos))).fit().centerCrop()
                                                                                    .into(mContentIv);
                                                                        }
                                                                    }
                                                                });
                                                                // Shown at once; the image appears whenever Picasso
                                                                // finishes.
                                                                container.setVisibility(View.VISIBLE);
                                                                break;
                                                            } else {
                                                                // For candidates before the original image, portrait
                                                                // and landscape use different layouts, chosen by the
                                                                // orientation at the time the response arrives.
                                                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                    View.inflate(mContext, R.layout.banner_ad_layout, container);
                                                                } else {
                                                                    View.inflate(mContext, R.layout.banner_ad_land_layout, container);
                                                                }

                                                                if (mIsBacon) {
                                                                    mCheckbox = (CheckBox) container.findViewById(R.id.bacon_check);
                                                                    mCheckbox.setVisibility(View.VISIBLE);
                                                                }

                                                                mContentIv = (ImageView) container.findViewById(R.id.t_img);

                                                                final int pos = i;
                                                                // adjustViewBounds lets the ImageView resize to keep
                                                                // the image's aspect ratio; BANNER_320x50 keeps the
                                                                // layout's fixed bounds.
                                                                if (!mBannerType.equals("BANNER_320x50")) {
                                                                    mContentIv.setAdjustViewBounds(true);
                                                                }
                                                                mContentIv.post(new Runnable() {
                                                                    public void run() {
                                                                        if (mBannerType.equals("BANNER_320x100")) {
                                                                            Picasso
                                                                                    .with(mContext)
                                                                                    .load(CommonUtils.urlProtocolCheck(AdList.get(pos))).fit().centerInside()
                                                                                    .into(mContentIv);
                                                                        } else if (mBannerType.equals("BANNER_CUSTOM")) {
                                                                            // White fills the areas that centerInside leaves
                                                                            // empty when the image's aspect ratio differs from
                                                                            // the view's.
                                                                            mContentIv.setBackgroundColor(Color.WHITE);
                                                                            Picasso
                                                                                    .with(mContext)
                                                                                    .load(CommonUtils.urlProtocolCheck(AdList.get(pos))).fit().centerInside()
                                                                                    .into(mContentIv);
                                                                        } else {
                                                                            Picasso
                                                                                    .with(mContext)
                                                                                    .load(CommonUtils.urlProtocolCheck(AdList.get(pos))).fit()
                                                                                    .centerCrop()
                                                                                    .into(mContentIv);
                                                                        }
                                                                    }
                                                                });
                                                                container.setVisibility(View.VISIBLE);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                            } else {
                                                // Product ads: the two large types get fixed
                                                // layouts, and every other type gets one of two
                                                // layouts at random, so repeat loads of a small
                                                // banner can look different.
                                                if (mBannerType.equals("BANNER_300x250")) {
                                                    View.inflate(mContext, R.layout.banner_sr_300_250_layout, container);
                                                } else if (mBannerType.equals("BANNER_600x600")) {
                                                    View.inflate(mContext, R.layout.banner_sr_600_600_layout, container);
                                                } else {
                                                    // BANNER_320x50 or BANNER_320x100
                                                    int idx = new Random().nextInt(Banner_Layout_ids.length);
                                                    // nextInt(2) yields 0 or 1, an index into
                                                    // Banner_Layout_ids.
                                                    View.inflate(mContext, Banner_Layout_ids[idx], container);
                                                }

                                                if (mIsBacon) {
                                                    mCheckbox = (CheckBox) container.findViewById(R.id.bacon_check);
                                                    mCheckbox.setVisibility(View.VISIBLE);
                                                }

                                                mContentIv = (ImageView) container.findViewById(R.id.t_img);
                                                mTitle = (TextView) container.findViewById(R.id.t_title);
                                                mPrice = (TextView) container.findViewById(R.id.t_price);
                                                // The null checks on markImg and mPrice below let a
                                                // product layout leave out the logo or the price
                                                // view.
                                                final ImageView markImg = (ImageView) container.findViewById(R.id.mark_img);
                                                String title = jItem.optString("pnm");
                                                final String price = jItem.optString("price");

                                                // BANNER_320x50 keeps the title to one line
                                                // regardless of the height check that follows.
                                                if (mBannerType.equals("BANNER_320x50")) {
                                                    mTitle.setMaxLines(1);
                                                }

                                                mTitle.setText(title);
                                                if (!TextUtils.isEmpty(price) && mPrice != null) {
                                                    // The price string is comma-grouped by
                                                    // CommonUtils.getCommaNumeric and followed by a
                                                    // currency string resource; an empty price leaves
                                                    // the view's inflated text unchanged.
                                                    mPrice.setText(CommonUtils.getCommaNumeric(price) + mContext.getResources().getString(R.string.fennera_won));
                                                }

                                                // Deferred so the height check reads the container
                                                // after the posted layout work has had a chance to
                                                // run.
                                                container.post(new Runnable() {
                                                    public void run() {

                                                        String logo = jItem.optString("logo2");
                                                        if (!TextUtils.isEmpty(logo) && markImg != null) {
                                                            // A logo starting with 'http' (which also covers
                                                            // https) loads as-is; any other value is treated as
                                                            // a path under the image base constant in Url.
                                                            if (logo.startsWith("http")) {
                                                                Picasso.with(mContext).load(logo).into(markImg);
                                                            } else {
                                                                Picasso.with(mContext).load(Url.FENNERA_IMAGE_URL + logo).into(markImg);
                                                            }
                                                        } else if (markImg != null) {
                                                            markImg.setVisibility(View.GONE);
                                                        }

                                                        // Threshold between the compact and square-image
                                                        // arrangements for the two small types.
                                                        int standardHeight = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_50); // 기준 높이
                                                        int heightPx = container.getHeight(); // 컨테이너 높이

                                                        // 설정된 광고이미지 사이즈 변경하지 않음
                                                        if (mBannerType.equals("BANNER_300x250") || mBannerType.equals("BANNER_600x600")) {
                                                            // The large types keep their layout's image size:
                                                            // load with crop and reveal, skipping any resizing.
                                                            Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(jItem.optString("img"))).fit().centerCrop().into(mContentIv);
                                                            container.setVisibility(View.VISIBLE);
                                                            return;
                                                        }

                                                        // A container shorter than the threshold, including
                                                        // one still reporting height 0, gets the compact
                                                        // arrangement: title weight 0.8 and a single line.
                                                        if (heightPx < standardHeight) {
                                                            // 기준 높이보다 컨테이너의 높이가 낮은 경우 이미지, 텍스트 가중치 변경, 텍스트 라인 1줄로 변경
                                                            LinearLayout.LayoutParams mTitleParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
                                                            mTitleParams.weight = 0.8f;
                                                            mTitle.setLayoutParams(mTitleParams);
                                                            mTitle.setMaxLines(1);

                                                            Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(jItem.optString("img"))).fit().centerCrop().into(mContentIv);
                                                            container.setVisibility(View.VISIBLE);
                                                        } else {
                                                            // The image column is made square by setting its
                                                            // width to the container's height; the cast requires
                                                            // image_layout to be a direct child of a
                                                            // RelativeLayout.
                                                            LinearLayout imageLayout = (LinearLayout) container.findViewById(R.id.image_layout);
                                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
                                                            int height = container.getHeight(); // 컨테이너 높이
                                                            if (height == 0) {
                                                                if (mBannerType.equals("BANNER_320x100")) {
                                                                    height = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_100); // 320x100
                                                                } else {
                                                                    height = standardHeight; // 320x50
                                                                }
                                                            }
                                                            layoutParams.width = height;
                                                            imageLayout.setLayoutParams(layoutParams);

                                                            // The load and reveal are queued behind the relayout
                                                            // that the width change requests.
                                                            imageLayout.post(new Runnable() {
                                                                public void run() {
                                                                    // 이미지 로드 및 컨테이너 visible
                                                                    Picasso
                                                                            .with(mContext)
                                                                            .load(CommonUtils.urlProtocolCheck(jItem.optString("img"))).fit().centerCrop()
                                                                            .into(mContentIv);
                                                                    container.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }

                                            // The whole container is the click target; the link is
                                            // domain root plus purl plus '&au_id=' and the stored
                                            // AUID value, read at click time, opened with
                                            // ACTION_VIEW.
                                            container.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);

                                                    LogUtil.log("landing url : " + Url.DOMAIN_ROOT + purl + "&au_id=" + PreferenceUtil.getString(mContext, Key.AUID));
                                                    intent.setData(Uri.parse(Url.DOMAIN_ROOT + purl + "&au_id=" + PreferenceUtil.getString(mContext, Key.AUID)));
                                                    mContext.startActivity(intent);
                                                }
                                            });

                                            // Success is reported once the views are set up; the
                                            // image downloads may still be running.
                                            if (FenneraSDK.mIBannerAdCallback != null) {
                                                FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(true, "");
                                            }
                                        }
                                    });
                                }

                            } catch (IOException e) {
                                // Body read failure: the callback gets false with the exception
                                // message and the banner is cleared on the main thread.
                                LogUtil.log("ERROR", "error => " + e.getMessage());

                                if (FenneraSDK.mIBannerAdCallback != null)
                                    FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, e.getMessage());

                                new Handler(Looper.getMainLooper()).post(mRemoveAllViews);
                            } catch (JSONException e) {
                                // Parse failure, including the missing keys noted above: reported
                                // the same way as a read failure, and the view is cleared.
                                if (FenneraSDK.mIBannerAdCallback != null)
                                    FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, e.getMessage());

                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(mRemoveAllViews);
                            }
                        } else {

                            // Reached for any unsuccessful status or missing body; the status
                            // message is reported and the view cleared.
                            LogUtil.log("ERROR", "error => " + response.message());

                            if (FenneraSDK.mIBannerAdCallback != null)
                                FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, response.message());

                            new Handler(Looper.getMainLooper()).post(mRemoveAllViews);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        // Transport failure: only the callback is notified; the invisible
                        // container stays attached.
                        LogUtil.log("ERROR", "error => " + exception.getMessage());

                        if (FenneraSDK.mIBannerAdCallback != null)
                            FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, exception.getMessage());
                    }
                });
    }

}
