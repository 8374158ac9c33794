/*
 * Checks how AdItem turns an ad entry and the stored AUID into its five parcel fields, and that a
 * parcel copy keeps all five. Every test reads the fields back in the order writeToParcel writes
 * them.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.fennera.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdItemTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** imgUrl, title, desc, landingUrl, price, as writeToParcel writes them. */
	private static String[] fields(AdItem item) {
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		String[] out = new String[5];
		// Reads exactly five strings in write order; any reordering would shift each later field.
		for (int i = 0; i < out.length; i++) out[i] = parcel.readString();
		parcel.recycle();
		return out;
	}

	@Test
	public void productEntryKeepsPriceAndImage() throws Exception {
		PreferenceUtil.setString(context, Key.AUID, "A1");
		AdItem item = new AdItem(context, "", new JSONObject(
				"{pcode:'P9', pnm:'Shoes', site_desc1:'Runner', price:'15000', img:'http://i/p.jpg', purl:'/c?x=1'}"));

		// The relative purl gets the ad root in front and &au_id= plus the stored AUID behind;
		// price 15000 keeps its digits, with no commas, and gains the won suffix.
		assertEquals("http://i/p.jpg|Shoes|Runner|https://www.ads.example/c?x=1&au_id=A1|15000원",
				String.join("|", fields(item)));
	}

	@Test
	public void textEntryFallsBackToDescAndFirstImageWithAnImageExtension() throws Exception {
		AdItem item = new AdItem(context, "", new JSONObject(
				"{pcode:'', pnm:'Read', site_desc1:'', desc:'Plain text', mimg_300_250:'a.bmp',"
						+ " mimg_850_800:'b.png', img:'c.jpg', purl:'/t'}"));

		// With empty pcode and site_desc1, desc becomes the description and b.png is picked over
		// a.bmp and img. Price is empty, and au_id is empty because this test stores no AUID.
		assertEquals("b.png|Read|Plain text|https://www.ads.example/t&au_id=|",
				String.join("|", fields(item)));
	}

	@Test
	public void parcelRoundTripKeepsEveryField() throws Exception {
		AdItem item = new AdItem(context, "", new JSONObject(
				"{pcode:'P1', pnm:'Bag', site_desc1:'Leather', price:'990', img:'i.gif', purl:'/b'}"));
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		// CREATOR must read the fields in the same order writeToParcel wrote them.
		AdItem copy = (AdItem) AdItem.CREATOR.createFromParcel(parcel);

		assertEquals(String.join("|", fields(item)), String.join("|", fields(copy)));
	}
}
