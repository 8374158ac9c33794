/*
 * Drives FenneraSDK.init and RectBannerView against the mock ad server. It checks the values init
 * stores, the view each ad kind builds, the click-through, and that a no-fill or an HTTP error
 * reaches the banner callback. Each banner is attached with setContentView, and the test then
 * waits until the callback has heard one more answer.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennera.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BannerTest extends AdServerTest {

	/**
	 * Entries are "loaded:message", in the order the callback heard them.
	 */
	private final List<String> heard = new ArrayList<>();

	private RectBannerView addBanner(RectBannerView banner) throws Exception {
		// The count before attaching lets a second banner in the same test wait for its own
		// answer.
		int before = heard.size();
		FenneraSDK.setBannerAdCallback((loaded, message) -> heard.add(loaded + ":" + message));
		activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		waitFor(() -> heard.size() > before);
		return banner;
	}

	@Test
	public void initStoresMediaValuesAuidAndUserAgent() throws Exception {
		initSdk();

		assertTrue(sent("sdkUrls.php").contains("mediacode=M100"));
		// The AUID request carries a 36-character id of hex digits and dashes.
		assertTrue(sent("servlet/auid").matches(".*adid=[0-9a-f-]{36}.*"));
		assertEquals("U1", PreferenceUtil.getString(activity, Key.FENNERA_MEDIA_US_VALUE));
		assertEquals("B1", PreferenceUtil.getString(activity, Key.FENNERA_MEDIA_BANNER_S_VALUE));
		assertEquals("E1", PreferenceUtil.getString(activity, Key.FENNERA_MEDIA_ENDING_S_VALUE));
		assertEquals("I1", PreferenceUtil.getString(activity, Key.FENNERA_MEDIA_INTRO_S_VALUE));
		assertEquals("AUID-7", PreferenceUtil.getString(activity, Key.AUID));
		assertEquals("HostAgent/1", PreferenceUtil.getString(activity, Key.USER_AGENT));
	}

	@Test
	public void unusableInfoAnswerLeavesValuesUnset() throws Exception {
		// With banner_s missing, getString throws before anything is stored. Answer logs the
		// error, so even us, which parsed, stays unset.
		answers.put("sdkUrls.php", answer("{us:'U1'}"));

		FenneraSDK.init(activity);
		waitFor(() -> sent("sdkUrls.php") != null);
		// Gives the answer time to be handled before checking that nothing was stored.
		Thread.sleep(200);

		assertEquals("", PreferenceUtil.getString(activity, Key.FENNERA_MEDIA_US_VALUE));
	}

	@Test
	public void imageBannerShowsAndClickOpensLandingUrl() throws Exception {
		initSdk();
		answers.put("adbnMobileBanner", ad("{pcode:'', purl:'/click?id=9', mimg_720_120:'img.example/b.jpg'}"));

		RectBannerView banner = addBanner(new RectBannerView(activity));
		View container = banner.getChildAt(0);

		// Loaded, with an empty message.
		assertEquals("[true:]", heard.toString());
		// The banner request carries the stored banner_s value as s.
		assertTrue(sent("adbnMobileBanner").contains("s=B1"));
		assertTrue(container.findViewById(R.id.t_img).isShown());
		// Without XML attributes the banner uses the 50 height.
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.rect_banner_height_50),
				container.getLayoutParams().height);
		// Waits for the image fetch before clicking.
		waitFor(() -> sent("img.example/b.jpg") != null);
		container.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Landing is the ad root plus purl plus &au_id= and the AUID that init stored.
		assertEquals(Url.DOMAIN_ROOT + "/click?id=9&au_id=AUID-7", opened.getDataString());
	}

	@Test
	public void productBannerShowsTitleAndPriceWithWonSign() throws Exception {
		initSdk();
		answers.put("adbnMobileBanner", ad("{pcode:'P1', pnm:'Shoes', price:'15000', img:'img.example/p.jpg', purl:'/p'}"));

		RectBannerView banner = addBanner(new RectBannerView(activity));

		assertEquals("[true:]", heard.toString());
		assertEquals("Shoes", ((TextView) banner.findViewById(R.id.t_title)).getText().toString());
		// 15000 becomes 15,000, followed by the won string.
		assertEquals("15,000" + activity.getString(R.string.fennera_won),
				((TextView) banner.findViewById(R.id.t_price)).getText().toString());
	}

	@Test
	public void noFillAndHttpErrorReachTheCallbackAndEmptyTheBannerOnTheMainThread() throws Exception {
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Catches exceptions on any thread, so a crash inside the answer handling shows up in the
		// check below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			initSdk();
			// A non-JSON answer counts as no fill.
			answers.put("adbnMobileBanner", answer("<a href='/land?userid=sampleuser1'>"));
			RectBannerView noFill = addBanner(new RectBannerView(activity));
			waitFor(() -> noFill.getChildCount() == 0);
			// A 500 answer reports the response's reason phrase.
			answers.put("adbnMobileBanner", answer("").setResponseCode(500));
			RectBannerView error = addBanner(new RectBannerView(activity));
			waitFor(() -> error.getChildCount() == 0);

			assertEquals("[false:" + Key.NOFILL + ", false:Server Error]", heard.toString());
			assertEquals("[]", uncaught.toString());
		} finally {
			// Restores the handler even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void bannerFromXmlAttributesShowsItsSizeAndBaconBox() throws Exception {
		initSdk();
		answers.put("adbnMobileBanner", ad("{pcode:'', purl:'/x', mimg_300_250:'img.example/m.png'}"));

		// The attributes pick the 300x250 type and turn on the bacon box.
		RectBannerView banner = addBanner(new RectBannerView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.adType, BannerType.BANNER_300x250)
				.addAttribute(R.attr.adBacon, "true").build()));
		View container = banner.getChildAt(0);

		assertEquals("[true:]", heard.toString());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.rect_banner_height_250),
				container.getLayoutParams().height);
		assertTrue(container.findViewById(R.id.bacon_check).isShown());
	}
}
