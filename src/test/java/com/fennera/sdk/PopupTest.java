/*
 * Opens every popup through FenneraSDK against the mock ad server. It checks what each popup
 * shows, what its buttons and back report to the host callback, and how cached and preloaded ads,
 * offline, colours and dim behave. One Callbacks object serves as both the ending and the
 * interstitial callback and records into heard. shownDialogWith waits for a newly shown dialog, so
 * that several opens in one test are told apart.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.fennera.util.PreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PopupTest extends AdServerTest {

	/**
	 * Empty pcode makes this an image entry.
	 */
	private static final String IMAGE_AD = "{pcode:'', pnm:'Read', site_desc1:'Desc', mimg_300_250:'img.example/e.jpg', purl:'/e'}";
	/**
	 * A product entry; price 1234567 is shown as 1,234,567.
	 */
	private static final String PRODUCT_AD = "{pcode:'P1', pnm:'Bag', price:'1234567', img:'img.example/p.jpg', purl:'/p'}";

	/** What the host's callbacks heard, as "loaded:ok:message" and "click:KEYCODE". */
	private final List<String> heard = new CopyOnWriteArrayList<>();

	/**
	 * A single instance is passed wherever a popup takes a callback.
	 */
	private final Callbacks callback = new Callbacks();

	private class Callbacks implements iFenneraEndingPopupCallback, iFenneraInterstitialAdCallback {
		@Override
		public void onClickEvent(Key.ENDING_KEYCODE keycode) {
			heard.add("click:" + keycode);
		}

		@Override
		public void onClickEvent(Key.INTERSTITIAL_KEYCODE keycode) {
			heard.add("click:" + keycode);
		}

		@Override
		public void onLoadedAdInfo(boolean isLoaded, String message) {
			heard.add("loaded:" + isLoaded + ":" + message);
		}
	}

	/**
	 * The dialog that shownDialogWith returned most recently.
	 */
	private Dialog lastShown;

	/** Waits for a dialog other than the last one returned to show this view. */
	private Dialog shownDialogWith(int viewId) throws InterruptedException {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dismissed dialog can still be the latest one, so the check needs a different
			// dialog that shows the view.
			return dialog != null && dialog != lastShown && dialog.findViewById(viewId) != null
					&& dialog.findViewById(viewId).isShown();
		});
		return lastShown = ShadowDialog.getLatestDialog();
	}

	private long adRequests() {
		// Counts only ad requests, matched by the request line.
		return requests.stream().filter(r -> r.getRequestLine().contains("adbnMobileBanner")).count();
	}

	private Dialog openEnding(Key.ENDING_TYPE type, String ad, iFenneraEndingPopupCallback cb) throws InterruptedException {
		// Replaces any earlier ad answer before the popup asks.
		answers.put("adbnMobileBanner", ad(ad));
		FenneraSDK.showEndingPopup(activity, type, cb, false);
		return shownDialogWith(R.id.t_img);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private String landing() {
		// The data of the Intent the click started, which is the landing URL.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private void goOffline() {
		// A null active network makes the SDK treat the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void waitForImage(Dialog dialog) throws InterruptedException {
		// A drawable appears only after the image has been fetched and decoded.
		waitFor(() -> ((ImageView) dialog.findViewById(R.id.t_img)).getDrawable() != null);
	}

	@Test
	public void endingPopupsShowImageAndProductAds() throws Exception {
		// A real 4x4 PNG, served for every .jpg path, so that image loading produces a drawable.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		answers.put(".jpg", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
		// Both ad types get the same checks.
		for (Key.ENDING_TYPE type : new Key.ENDING_TYPE[] {Key.ENDING_TYPE.NORMAL, Key.ENDING_TYPE.FULL}) {
			Dialog image = openEnding(type, IMAGE_AD, callback);
			assertEquals("Read", text(image, R.id.t_title));
			assertEquals("Desc", text(image, R.id.t_desc));
			waitForImage(image);
			image.dismiss();

			Dialog product = openEnding(type, PRODUCT_AD, callback);
			assertEquals("Bag", text(product, R.id.t_title));
			assertEquals("1,234,567" + activity.getString(R.string.fennera_won), text(product, R.id.t_price));
			waitForImage(product);
			product.dismiss();
		}
	}

	@Test
	public void normalEndingPopupReportsItsButtonsBackAndAdClick() throws Exception {
		// Stored so the landing carries au_id=AU1.
		PreferenceUtil.setString(activity, Key.AUID, "AU1");
		Dialog popup = openEnding(Key.ENDING_TYPE.NORMAL, IMAGE_AD, callback);
		popup.findViewById(R.id.t_img).performClick();
		assertEquals("https://www.adserver.example/e&au_id=AU1", landing());
		popup.findViewById(R.id.okBtn).performClick();
		// OK closes the popup.
		assertFalse(popup.isShowing());
		openEnding(Key.ENDING_TYPE.NORMAL, IMAGE_AD, callback).findViewById(R.id.closeBtn).performClick();
		openEnding(Key.ENDING_TYPE.NORMAL, IMAGE_AD, callback).onBackPressed();

		// Each open reports loaded:true. The ad click reports ADCLICK and OK reports CLOSE; both
		// the close button and back report CANCLE.
		assertEquals("[loaded:true:, click:ADCLICK, click:CLOSE, loaded:true:, click:CANCLE, loaded:true:, click:CANCLE]",
				heard.toString());
		// With a callback present, none of these finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fullEndingPopupReportsItsButtonBackAndAdClick() throws Exception {
		Dialog popup = openEnding(Key.ENDING_TYPE.FULL, PRODUCT_AD, callback);
		popup.findViewById(R.id.t_img).performClick();
		// No AUID is stored in this test, so au_id is empty.
		assertEquals("https://www.adserver.example/p&au_id=", landing());
		// FULL's btn_layout reports CLOSE.
		popup.findViewById(R.id.btn_layout).performClick();
		openEnding(Key.ENDING_TYPE.FULL, PRODUCT_AD, callback).onBackPressed();

		assertEquals("[loaded:true:, click:ADCLICK, click:CLOSE, loaded:true:, click:CANCLE]", heard.toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void okWithoutCallbackFinishesTheActivity() throws Exception {
		// With a null callback, OK finishes the host activity.
		openEnding(Key.ENDING_TYPE.NORMAL, IMAGE_AD, null).findViewById(R.id.okBtn).performClick();
		assertTrue(activity.isFinishing());

		// A fresh activity, because the previous one is finishing.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		openEnding(Key.ENDING_TYPE.FULL, IMAGE_AD, null).findViewById(R.id.btn_layout).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cachedEndingAdIsShownByTheNextOpenWithoutRequest() throws Exception {
		for (Key.ENDING_TYPE type : new Key.ENDING_TYPE[] {Key.ENDING_TYPE.NORMAL, Key.ENDING_TYPE.FULL}) {
			answers.put("adbnMobileBanner", ad(PRODUCT_AD));
			FenneraSDK.showEndingPopup(activity, type, callback, true);
			// The cached ad is stored under this literal key.
			waitFor(() -> !PreferenceUtil.getString(activity, "Key.ENDING_CACHE_DATA").isEmpty());
			long sentBefore = adRequests();
			// Any further ad request would now get a 404, so a popup with the product can only
			// come from the cache.
			answers.remove("adbnMobileBanner");

			FenneraSDK.showEndingPopup(activity, type, callback, false);
			Dialog popup = shownDialogWith(R.id.t_price);

			assertEquals("Bag", text(popup, R.id.t_title));
			assertEquals(sentBefore, adRequests());
			// Showing the cached ad empties its entry.
			assertEquals("", PreferenceUtil.getString(activity, "Key.ENDING_CACHE_DATA"));
			popup.dismiss();
		}
	}

	@Test
	public void endingPopupReportsNoFillAndOffline() throws Exception {
		// A non-JSON answer gives loaded:false with NOFILL.
		answers.put("adbnMobileBanner", answer("<a href='/l?userid=sampleuser1'>"));
		FenneraSDK.showEndingPopup(activity, Key.ENDING_TYPE.NORMAL, callback, false);
		waitFor(() -> !heard.isEmpty());
		assertEquals("[loaded:false:" + Key.NOFILL + "]", heard.toString());

		heard.clear();
		goOffline();
		FenneraSDK.showEndingPopup(activity, Key.ENDING_TYPE.NORMAL, callback, false);
		// Offline is reported during the call itself, so heard is read without waiting.
		assertEquals("loaded:false:noConnectNetwork", heard.get(0));
	}

	@Test
	public void endingPopupColoursApplyAndABadOneShowsTheToast() throws Exception {
		FenneraSDK.setEndingPopupColors(activity, "#112233", "#ffeedd");
		Dialog popup = openEnding(Key.ENDING_TYPE.NORMAL, IMAGE_AD, callback);
		// "#112233" becomes the opaque colour 0xFF112233.
		assertEquals(0xFF112233, ((ColorDrawable) popup.findViewById(R.id.bar_layout).getBackground()).getColor());
		assertEquals(0xFFFFEEDD, ((TextView) popup.findViewById(R.id.ending_ment)).getCurrentTextColor());
		popup.dismiss();

		// A bad hex digit and the three-digit short form are both rejected; the text colour is
		// null.
		for (String bad : new String[] {"#11223g", "#fff"}) {
			ShadowToast.reset();
			FenneraSDK.setEndingPopupColors(activity, bad, null);
			openEnding(Key.ENDING_TYPE.NORMAL, IMAGE_AD, callback).dismiss();
			// The format toast is shown.
			assertEquals("#rrggbb 포멧 형식이 아닙니다.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void interstitialShowsFullImageAndProductAds() throws Exception {
		// An image interstitial uses mimg_720_1230 as its full image, and its text layout is gone.
		answers.put("adbnMobileBanner", ad("{pcode:'', purl:'/i', mimg_720_1230:'img.example/full.jpg', img:'img.example/s.jpg'}"));
		FenneraSDK.showInterstitial(activity, callback, false);
		Dialog image = shownDialogWith(R.id.fullimg_layout);
		// The full image is added to fullimg_layout as its only child.
		waitFor(() -> ((android.view.ViewGroup) image.findViewById(R.id.fullimg_layout)).getChildCount() == 1);
		assertEquals(View.GONE, image.findViewById(R.id.t_layout).getVisibility());
		image.dismiss();

		answers.put("adbnMobileBanner", ad("{pcode:'P2', pnm:'Lamp', price:'25000', img:'img.example/l.jpg', site_name:'Shop', purl:'/i'}"));
		FenneraSDK.showInterstitial(activity, callback, false);
		Dialog product = shownDialogWith(R.id.t_price);
		assertEquals("Lamp", text(product, R.id.t_title));
		assertEquals("Shop", text(product, R.id.t_title1));
		assertEquals("25,000" + activity.getString(R.string.fennera_won), text(product, R.id.t_price));
		// A product interstitial shows site_name in t_title1 and shows fennera_light.
		assertTrue(product.findViewById(R.id.fennera_light).isShown());
	}

	@Test
	public void interstitialOfflineReportsOnceAndSendsNoRequest() throws Exception {
		goOffline();
		FenneraSDK.showInterstitial(activity, callback, false);

		// Offline sends nothing within one second and reports once.
		assertNull(server.takeRequest(1, TimeUnit.SECONDS));
		assertEquals("[loaded:false:noConnectNetwork]", heard.toString());
	}

	@Test
	public void interstitialReportsCloseBackAndAdClick() throws Exception {
		answers.put("adbnMobileBanner", ad(PRODUCT_AD));
		FenneraSDK.showInterstitial(activity, callback, false);
		Dialog popup = shownDialogWith(R.id.t_price);
		popup.findViewById(R.id.fullimg_layout).performClick();
		assertEquals("https://www.ads.example/p&au_id=", landing());
		popup.findViewById(R.id.btn_layout).performClick();
		assertFalse(popup.isShowing());
		FenneraSDK.showInterstitial(activity, callback, false);
		// Back on the interstitial reports CLOSE, where the ending popups report CANCLE.
		shownDialogWith(R.id.t_price).onBackPressed();

		// These opens were not preloaded, and no loaded event was heard.
		assertEquals("[click:ADCLICK, click:CLOSE, click:CLOSE]", heard.toString());
	}

	@Test
	public void preloadedInterstitialIsShownByTheNextOpenWithoutRequest() throws Exception {
		answers.put("adbnMobileBanner", ad(PRODUCT_AD));
		// Preload stores the ad without showing it.
		FenneraSDK.showInterstitial(activity, callback, true);
		waitFor(() -> !PreferenceUtil.getString(activity, "Key.INTERSTITIAL_CACHE_DATA").isEmpty());
		long sentBefore = adRequests();
		answers.remove("adbnMobileBanner");

		FenneraSDK.showInterstitial(activity, callback, false);

		assertEquals("Bag", text(shownDialogWith(R.id.t_price), R.id.t_title));
		assertEquals(sentBefore, adRequests());
		// Exactly one loaded event over the preload and the cached open.
		assertEquals("[loaded:true:]", heard.toString());
	}

	@Test
	public void introPopupDimsAndItsButtonsCloseOrFinish() throws Exception {
		// The stored dim amount is applied to the intro window.
		FenneraSDK.setDimAmount(activity, 0.3f);
		FenneraSDK.showIntroPopup(activity);
		Dialog intro = shownDialogWith(R.id.okBtn);
		assertEquals(0.3f, intro.getWindow().getAttributes().dimAmount, 0.001f);
		// Close dismisses the intro and leaves the activity running.
		intro.findViewById(R.id.closeBtn).performClick();
		assertFalse(intro.isShowing());
		assertFalse(activity.isFinishing());

		FenneraSDK.showIntroPopup(activity);
		// OK on the intro finishes the activity.
		shownDialogWith(R.id.okBtn).findViewById(R.id.okBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void introPopupOfflineDismissesItself() {
		goOffline();
		FenneraSDK.showIntroPopup(activity);

		// Offline, the intro dialog is created but is not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void simpleEndingPopupButtonsAndBack() throws Exception {
		FenneraSDK.showSimpleEndingPopup(activity, callback);
		shownDialogWith(R.id.okBtn).findViewById(R.id.okBtn).performClick();
		FenneraSDK.showSimpleEndingPopup(activity, callback);
		shownDialogWith(R.id.closeBtn).findViewById(R.id.closeBtn).performClick();
		FenneraSDK.showSimpleEndingPopup(activity, callback);
		shownDialogWith(R.id.okBtn).onBackPressed();
		// On the simple popup OK reports CLOSE, while the close button and back report CANCLE.
		assertEquals("[click:CLOSE, click:CANCLE, click:CANCLE]", heard.toString());
		assertFalse(activity.isFinishing());

		// With a null callback, OK finishes the activity.
		FenneraSDK.showSimpleEndingPopup(activity, null);
		shownDialogWith(R.id.okBtn).findViewById(R.id.okBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
