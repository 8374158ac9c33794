/*
 * Checks CommonUtils: the default request params built from stored values and fixed fields, the
 * comma and URL-scheme formatting, and where getAdId takes its id from, either the stored value or
 * a fresh one.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.fennera.util.PreferenceUtil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultParamsCarryStoredValuesFixedFieldsAndZeroLocation() {
		PreferenceUtil.setString(context, Key.FENNERA_MEDIA_US_VALUE, "us1");
		PreferenceUtil.setString(context, Key.AUID, "auid1");
		PreferenceUtil.setString(context, Key.USER_AGENT, "ua1");

		Map<String, String> params = CommonUtils.getDefaultParams(context);

		assertEquals("android", params.get("deviceInfo"));
		assertEquals("us1", params.get("us"));
		assertEquals("auid1", params.get("auid"));
		assertEquals("ua1", params.get("ua"));
		// With no ADID stored, adid is sent empty rather than left out.
		assertEquals("", params.get("adid"));
		assertEquals("99", params.get("bntype"));
		assertEquals("ao", params.get("os"));
		// Location is always sent as zero.
		assertEquals("0", params.get("geo_lat"));
		assertEquals("0", params.get("geo_lon"));
		assertEquals("0", params.get("geo_type"));
		// While online, the connection fields are present.
		assertTrue(params.containsKey("connection_type"));
		assertTrue(params.containsKey("ip"));
	}

	@Test
	public void defaultParamsOfflineLeaveOutConnectionTypeAndIp() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkConnected false.
		shadowOf(cm).setActiveNetworkInfo(null);

		Map<String, String> params = CommonUtils.getDefaultParams(context);

		assertEquals("android", params.get("deviceInfo"));
		assertFalse(params.containsKey("connection_type"));
		assertFalse(params.containsKey("ip"));
	}

	@Test
	public void commaNumericAndUrlProtocolRules() {
		assertEquals("1,234,567", CommonUtils.getCommaNumeric("1234567"));
		// A decimal value is returned unchanged.
		assertEquals("12.5", CommonUtils.getCommaNumeric("12.5"));
		assertEquals("", CommonUtils.getCommaNumeric(""));
		assertEquals("https://img.example/a.png", CommonUtils.urlProtocolCheck("img.example/a.png"));
		assertEquals("https://img.example/a.png", CommonUtils.urlProtocolCheck("https://img.example/a.png"));
		assertEquals("", CommonUtils.urlProtocolCheck(""));
	}

	@Test
	public void adIdAnswersStoredIdAtOnce() {
		PreferenceUtil.setString(context, Key.ADID, "stored-id");
		final String[] got = new String[1];

		// A stored ADID is delivered before getAdId returns, so got is set without waiting.
		CommonUtils.getAdId(context, adid -> got[0] = adid);

		assertEquals("stored-id", got[0]);
	}

	@Test
	public void adIdWithoutPlayServicesIsFreshRandomAndNotStored() throws Exception {
		BlockingQueue<String> ids = new ArrayBlockingQueue<>(2);

		// Without Play Services the id arrives asynchronously, so the test polls for it.
		CommonUtils.getAdId(context, ids::add);
		CommonUtils.getAdId(context, ids::add);
		String first = ids.poll(10, TimeUnit.SECONDS);
		String second = ids.poll(10, TimeUnit.SECONDS);

		// Each call makes a new 36-character id.
		assertEquals(36, first.length());
		assertNotEquals(first, second);
		// The fresh id is never stored, so later calls do not receive it at once.
		assertEquals("", PreferenceUtil.getString(context, Key.ADID));
	}
}
