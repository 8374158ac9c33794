/*
 * Stand-in for the outside HTTP module the SDK was built against, which can't be had: an HTTP call
 * that hands on to OkHttp 3. Only the members the SDK calls.
 */
package com.httpmodule;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class k {

	private final Call call;

	public k(Call call) {
		this.call = call;
	}

	/** Enqueues the call; the callback runs on OkHttp's thread. */
	public void a(final l callback) {
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				callback.a(k.this, e);
			}

			@Override
			public void onResponse(Call c, Response response) {
				callback.a(k.this, new ak(response));
			}
		});
	}
}
