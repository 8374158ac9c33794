package com.fennera.util;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the SDK's requests: each one a form POST of its params to the url.
 */
public class HttpUtil {

	private static final OkHttpClient client = new OkHttpClient();

	/** Returns the call unstarted; the caller enqueues it. */
	public static Call createCall(String url, Map<String, String> params) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) form.add(param.getKey(), param.getValue());
		}
		return client.newCall(new Request.Builder().url(url).post(form.build()).build());
	}
}
