/*
 * Holds fixed service endpoints as string constants; RectBannerView builds click-through links
 * from DOMAIN_ROOT, requests banners from API_MOBILE_BANNER and resolves relative logo paths
 * against FENNERA_IMAGE_URL.
 */
package com.fennera.sdk;

public class Url {

	public static final String DOMAIN_ROOT = "https://ads.example";
	public static final String API_AUID = "https://ads.example/servlet/auid";
	public static final String API_MOBILE_BANNER = "https://ads.example/servlet/adbnMobileBanner";
	public static final String API_SDK_INFO = "https://sdk.example/api/sdkUrls.php";
	public static final String API_PACKAGE_GATHER = "https://ads.example/servlet/MSDKAppPackageGather";
	public static final String FENNERA_IMAGE_URL = "https://img.example/ad/imgfile/";


}
