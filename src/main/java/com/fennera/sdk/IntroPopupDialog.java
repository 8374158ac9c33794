/*
 * Shows a dimmed, non-cancelable popup as soon as it is constructed. The OK button finishes the
 * host Activity and the close button dismisses only the popup. After showing, the constructor
 * checks the network and dismisses the popup at once when offline.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fennera.util.DeviceUtil;
import com.fennera.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * Class : IntroPopupDialog
 *
 */
class IntroPopupDialog extends Dialog implements View.OnClickListener {

    /** context */
    private final Context context;

    /** ad item list */
    private final ArrayList<AdItem> items;


    /**
     * The context must be an Activity, because onClick casts it to call finish.
     */
    public IntroPopupDialog(Context context) {
        super(context, R.style.ThemeDim);
        this.context = context;
        items = new ArrayList<>();
        items.clear();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fennera_intro_popup);
        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.closeBtn).setOnClickListener(this);
        setCancelable(false);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // show() runs before the window attributes are set, so the dim is applied to a window that
        // is already visible.
        show();

        if(getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            // A negative stored dim means none was set, so the default of 0.6 is used.
            float dim = PreferenceUtil.getDimAmount(context);
            if(dim < 0) dim = 0.6f;

            lp.dimAmount = dim;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        }

        checkNetwork();

    }

    /**
     * 네트워크 연결을 확인하고 기본 요청 파라미터를 준비
     */
    private void checkNetwork() {
        // When offline the popup is dismissed right after being shown; when online the request
        // parameters get the stored "s" value.
        if (!DeviceUtil.isNetworkConnected(context)) {
            dismiss();
        } else {
            Map<String, String> params = CommonUtils.getDefaultParams(context);
            params.put("s", PreferenceUtil.getString(context, Key.FENNERA_MEDIA_INTRO_S_VALUE));
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okBtn) {
            ((Activity) context).finish();
        } else if (v.getId() == R.id.closeBtn) {
            dismiss();
        }
    }
}
