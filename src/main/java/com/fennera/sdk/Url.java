package com.fennera.sdk;

public class Url {

	public static final String DOMAIN_ROOT = "http://ads.example";
	public static final String API_AUID = "http://ads.example/servlet/auid";
	public static final String API_MOBILE_BANNER = "http://ads.example/servlet/adbnMobileBanner";
	public static final String API_SDK_INFO = "http://sdk.example/api/sdkUrls.php";
	public static final String API_PACKAGE_GATHER = "http://ads.example/servlet/MSDKAppPackageGather";
	public static final String FENNERA_IMAGE_URL = "http://img.example/ad/imgfile/";


}
