/*
 * Builds one ad entry from a JSON object and passes it between components as a Parcelable. A
 * non-empty "pcode" selects the product branch; an empty one selects the text branch. The five
 * string fields are written and read back in one fixed order, so writeToParcel and readFromParcel
 * must change together. If a required key is missing, getString throws, which stops construction
 * at that point and leaves the remaining fields null.
 */
package com.fennera.sdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fennera.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem implements Parcelable {
	public String imgUrl;
	public String title;
	private String desc;
	public String landingUrl;
	public String price;
	
	/**
	 * Used only by CREATOR; it reads the fields in the order writeToParcel wrote them.
	 */
	private AdItem(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator CREATOR = new Creator() {
		public AdItem createFromParcel(Parcel source) {
			return new AdItem(source);
		}

		public AdItem[] newArray(int size) {
			return new AdItem[size];
		}
	};

	public AdItem(Context context, String intromediacode, JSONObject obj) {
		try {			
			String tmp = obj.optString("pcode");
			if(!TextUtils.isEmpty(tmp)) {	// 상품 
				title = obj.getString("pnm");
				desc = obj.getString("site_desc1");
				// Appends the won suffix, so "12000" becomes "12000원".
				price = obj.getString("price") + "원";
				imgUrl = obj.getString("img");
			} else {	// 텍스트 pcode가 빈값이 넘어오게 됨
				title = obj.getString("pnm");
				if(TextUtils.isEmpty(obj.getString("site_desc1"))) {
					desc = obj.getString("desc");
				} else {
					desc = obj.getString("site_desc1");
				}
				// first candidate image with a jpg, png or gif extension
				String imgTmpArr[] = {obj.optString("mimg_300_250"), obj.optString("mimg_850_800"), obj.optString("img")};
				for(int i = 0; i < imgTmpArr.length; i++) {
					// With no dot, lastIndexOf gives -1 and the whole string is compared. If no
					// candidate matches, imgUrl stays null.
					String tmpExt = imgTmpArr[i].substring(imgTmpArr[i].lastIndexOf(".") +1 );
					if(tmpExt.equals("jpg") || tmpExt.equals("png") || tmpExt.equals("gif")) {
						imgUrl = imgTmpArr[i];
						break;
					}
				}
				
				price = "";
			}			
			// Runs for both branches and reads whatever AUID the preferences hold when the item is
			// built.
			landingUrl = "https://www.ads.example" + obj.getString("purl") + "&au_id=" + PreferenceUtil.getString(context, Key.AUID);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imgUrl);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(landingUrl);
		dest.writeString(price);
	}
	
	private void readFromParcel(Parcel in) {
		imgUrl = in.readString();
		title = in.readString();
		desc = in.readString();
		landingUrl = in.readString();
		price = in.readString();
	}
}
