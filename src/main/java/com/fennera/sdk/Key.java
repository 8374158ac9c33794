/*
 * Holds the string names under which SDK values are stored and exchanged, mostly preference keys
 * used with PreferenceUtil, plus a few enums and fixed values. Each value is a plain literal, so
 * two constants holding equal strings address one stored entry. Changing a value orphans whatever
 * was saved under the old string.
 */
package com.fennera.sdk;

public class Key {
	//[START] SDK 관련 KEY
	public static final String META_DATA_MEDIA_CODE = "com.fennera.sdk.MediaCode";
	public static final String APP_LIFE_STATE = "Key.FENNERA_APP_LIFE_STATE";
	public static final String CHILD_PACKAGE_NAME = "Key.FENNERA_CHILD_PACKAGE_NAME";
	public static final String INTERSTITIAL_CANCELABLE = "Key.INTERSTITIAL_CANCELABLE";
	public static final String BANNER_ON_OFF_INTRO = "Key.FENNERA_BANNER_ON_OFF_INTRO";
	public static final String BANNER_ON_OFF_RECT = "Key.FENNERA_BANNER_ON_OFF_RECT";
	public static final String BANNER_ON_OFF_CLOSE = "Key.FENNERA_BANNER_ON_OFF_CLOSE";
	public static final String ENDING_BG_COLOR = "Key.FENNERA_ENDING_BG_COLOR";
	public static final String ENDING_TEXT_COLOR = "Key.FENNERA_ENDING_TEXT_COLOR";	
	public static final String BROADCAST_RECEIVER_RECT_BANNER_MANUAL_OPEN_EVENT = "Key.BROADCAST_RECEIVER_RECT_BANNER_MANUAL_OPEN_EVENT";
	public static final String BROADCAST_AD_SCRIPT_FLAG = "Key.FENNERA_BROADCAST_AD_SCRIPT_FLAG";
	public static final String INTRO_POPUP_TODAY_CLOSED_VISIBILITY = "Key.INTRO_POPUP_TODAY_CLOSED_VISIBILITY";
	public static final String FENNERA_API_DOMAIN = "Key.FENNERA_API_DOMAIN";
	public static final String FENNERA_MEDIA_U_VALUE = "Key.FENNERA_MEDIA_U_VALUE";
	/**
	 * Read by getDefaultParams and sent as the "us" request parameter.
	 */
	public static final String FENNERA_MEDIA_US_VALUE = "Key.FENNERA_MEDIA_US_VALUE";
	public static final String FENNERA_MEDIA_ENDING_S_VALUE = "Key.FENNERA_MEDIA_ENDING_S_VALUE";
	public static final String FENNERA_MEDIA_INTRO_S_VALUE = "Key.FENNERA_MEDIA_INTRO_S_VALUE";
	public static final String FENNERA_MEDIA_BANNER_S_VALUE = "Key.FENNERA_MEDIA_BANNER_S_VALUE";
	public static final String FENNERA_MEDIA_JSONDATA_S_VALUE = "Key.FENNERA_MEDIA_JSONDATA_S_VALUE";
	public static final String FENNERA_MEDIA_JSONDATA_S2_VALUE = "Key.FENNERA_MEDIA_JSONDATA_S2_VALUE";
	public static final String FENNERA_MEDIA_JSONDATA_S3_VALUE = "Key.FENNERA_MEDIA_JSONDATA_S3_VALUE";
	public static final String FENNERA_MEDIA_JSONDATA_S4_VALUE = "Key.FENNERA_MEDIA_JSONDATA_S4_VALUE";
	public static final String FENNERA_MEDIA_BNTYPE_VALUE = "Key.FENNERA_MEDIA_BNTYPE_VALUE";	
	/**
	 * Holds the same string as FENNERA_MEDIA_BNTYPE_VALUE, so both constants address one stored
	 * entry.
	 */
	public static final String FENNERA_MEDIA_ = "Key.FENNERA_MEDIA_BNTYPE_VALUE";	
	public static final String FENNERA_INTRO_DATA = "Key.FENNERA_INTRO_DATA";	
	public static final String FENNERA_BANNER_DATA = "Key.FENNERA_BANNER_DATA";	
	public static final String FENNERA_ENDING_DATA = "Key.FENNERA_ENDING_DATA";	
	public static final String FENNERA_JSON_DATA = "Key.FENNERA_JSON_DATA";	
	public static final String FENNERA_JSON_DATA2 = "Key.FENNERA_JSON_DATA2";	
	public static final String FENNERA_JSON_DATA3 = "Key.FENNERA_JSON_DATA3";	
	public static final String FENNERA_JSON_DATA4 = "Key.FENNERA_JSON_DATA4";	
			
	public static final String VIEW_TYPE_RF = "Key.VIEW_TYPE_RF";
	public static final String ENDING_POPUP_TYPE = "Key.ENDING_POPUP_TYPE";
	public static final String ENDING_POPUP_CANCELABLE = "Key.ENDING_POPUP_CANCELABLE";
	public static final String CHECK_CLOSE_POPUP_DATE = "Key.FENNERA_CHECK_CLOSE_POPUP_DATE";
	public static final String URL = "Key.FENNERA_URL";
	public static final String URL_LIST_DOWNLOAD_SAVE_DATE = "Key.FENNERA_URL_LIST_DOWNLOAD_SAVE_DATE";
	public static final String FIRST_APP_INSTALL = "Key.FENNERA_FIRST_APP_INSTALL";
	public static final String ENDING_POPPUP_DIM_ALPHA = "Key.ENDING_POPPUP_DIM_ALPHA";
	/**
	 * AUID is appended to each AdItem landing URL and sent as "auid". ADID is written by getAdId
	 * only when a real advertising id was obtained, and is sent as "adid".
	 */
	public static final String AUID = "Key.AUID";
	public static final String ADID = "Key.ADID";
	/**
	 * The three CACHE_DATA strings differ from the *_DATA keys above, so each keeps its own stored
	 * entry.
	 */
	public static final String ENDING_CACHE_DATA = "Key.ENDING_CACHE_DATA";
	public static final String INTERSTITIAL_CACHE_DATA= "Key.INTERSTITIAL_CACHE_DATA";
	public static final String BANNER_CACHE_DATA = "Key.BANNER_CACHE_DATA";
	//[END]
	
	public static final String USER_AGENT = "USER_AGENT";
	
	
	public static final String EMPTY_AD_KEYWORD = "userid=sampleuser1";
	
	/**
	 * Renaming a constant such as CANCLE breaks every reference to it and any name-based valueOf
	 * lookup.
	 */
	public enum ENDING_KEYCODE { CANCLE, CLOSE, ADCLICK }
	public enum ENDING_TYPE { NORMAL, FULL, VIDEO}
	public enum INTERSTITIAL_KEYCODE { CLOSE, ADCLICK }
	/**
	 * Also stored without the "Key." prefix.
	 */
	public static final String APP_INFO_SEND_SAVE_DATE = "APP_INFO_SEND_SAVE_DATE";
	
	public static final String NOFILL = "No fill";
	
}
