/*
 * Stand-in for the outside HTTP module the SDK was built against, which can't be had: the answer
 * to a call, handing on to OkHttp 3's Response. Only the members the SDK calls.
 */
package com.httpmodule;

import okhttp3.Response;

public class ak {

	private final Response response;

	ak(Response response) {
		this.response = response;
	}

	/** Whether the status is 2xx. */
	public boolean d() {
		return response.isSuccessful();
	}

	/** The status message. */
	public String e() {
		return response.message();
	}

	/** The body, or null where the answer has none. */
	public am h() {
		return response.body() == null ? null : new am(response.body());
	}
}
