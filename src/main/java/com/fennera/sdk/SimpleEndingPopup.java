/*
 * Shows the ending layout in a default-themed Dialog with no ad, handling only the ok, close and
 * back actions.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fennera.sdk.callback.iFenneraEndingPopupCallback;

class SimpleEndingPopup extends Dialog implements View.OnClickListener{

	/**
	 * Cast to Activity only when ok is pressed without a callback.
	 */
	private Context context;
	private iFenneraEndingPopupCallback callback;

	public SimpleEndingPopup(Context context, iFenneraEndingPopupCallback callback){
		super(context);
		this.context = context;
		this.callback = callback;
		setContentView(R.layout.fennera_ending_popup);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.closeBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// ok reports CLOSE, or finishes the Activity when no callback is set; close and back only
		// dismiss and report CANCLE.
		if(view.getId() == R.id.okBtn) {
			dismiss();
			if(callback != null) {
				callback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
			}else {
				((Activity) context).finish();
			}
		}else if(view.getId() == R.id.closeBtn) {
			dismiss();
			if(callback != null) {
				callback.onClickEvent(Key.ENDING_KEYCODE.CANCLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
		if(callback != null) {
			callback.onClickEvent(Key.ENDING_KEYCODE.CANCLE);
		}

	}
}
