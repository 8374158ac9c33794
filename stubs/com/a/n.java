/*
 * Stand-in for the outside image loader the SDK was built against, which can't be had: it hands on
 * to Picasso 2.5.2. Only the members the SDK calls: n.a(context).a(url)[.a()][.d()|.e()].a(view).
 */
package com.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class n {

	private final Picasso picasso;
	private RequestCreator request;

	private n(Picasso picasso) {
		this.picasso = picasso;
	}

	/** The loader for this context. */
	public static n a(Context context) {
		return new n(Picasso.with(context));
	}

	/** Starts a request for the image at this url. */
	public n a(String url) {
		request = picasso.load(url);
		return this;
	}

	/** Fits the image to the view's size. */
	public n a() {
		request.fit();
		return this;
	}

	/** Crops the image to fill the view. */
	public n d() {
		request.centerCrop();
		return this;
	}

	/** Scales the image to lie inside the view. */
	public n e() {
		request.centerInside();
		return this;
	}

	/** Loads the image into the view. */
	public void a(ImageView view) {
		request.into(view);
	}
}
