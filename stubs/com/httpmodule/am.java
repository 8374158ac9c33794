/*
 * Stand-in for the outside HTTP module the SDK was built against, which can't be had: the body of
 * an answer (ak), handing on to OkHttp 3's ResponseBody. Only the members the SDK calls.
 */
package com.httpmodule;

import java.io.IOException;

import okhttp3.ResponseBody;

public class am {

	private final ResponseBody body;

	am(ResponseBody body) {
		this.body = body;
	}

	/** Reads the whole body as text. */
	public String d() throws IOException {
		return body.string();
	}
}
