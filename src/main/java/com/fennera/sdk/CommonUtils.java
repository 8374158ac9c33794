/*
 * Collects device, app and ad-identity details for ad requests. getDefaultParams builds the
 * request map from values stored in preferences (advertising id, AUID, user agent). It adds live
 * lookups through getGeoLocation, getLocalIpAddress and the telephony and connectivity services.
 * getAdId is the code here that stores the advertising id under Key.ADID, so it must run first for
 * "adid" to carry a real value. Most helpers catch their own failures and return a default such as
 * "" instead of throwing.
 */
package com.fennera.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fennera.util.LogUtil;
import com.fennera.util.PreferenceUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CommonUtils {
	/**
	 * Returns "" when the package or meta-data bundle is missing. Returns null when the bundle has
	 * no string under key.
	 */
	public static final String getMetaData(Context context, String key) {
		String metaValue = "";
		ApplicationInfo appInfo = null;
		try {
			LogUtil.log("Package Name", context.getPackageName());
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				metaValue = appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.log("getMetaData() Exception!", e);
		}
		return metaValue;
	}
	
	/**
	 * When Key.ADID is already cached, it goes to the listener synchronously on the caller's
	 * thread. Otherwise a background task asks Google Play services for it. Only a real id is
	 * cached; the random UUID fallback is not stored, so later calls retry the lookup and may
	 * report a different value.
	 */
	public static void getAdId(final Context context, final OnCallbackAdidListener listener) { 
		String adid = PreferenceUtil.getString(context, Key.ADID);
		if (!TextUtils.isEmpty(adid)) {
			if (listener != null) listener.onCallbackADID(adid);
		}
		else {
			// 쓰레드 처리
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					try {
						AdvertisingIdClient.Info i = AdvertisingIdClient.getAdvertisingIdInfo(context);
						if (i != null) {
							PreferenceUtil.setString(context, Key.ADID, i.getId());
							if (listener != null) listener.onCallbackADID(i.getId());
						} else {
							String androidId = UUID.randomUUID().toString();
							if (androidId != null) if (listener != null) listener.onCallbackADID(androidId);
						}
					} catch (Exception e) {
						// no advertising id available, a random value is sent instead
						String androidId = UUID.randomUUID().toString();
						if (androidId != null) if (listener != null) listener.onCallbackADID(androidId);
					}
				}
			});
		}
	}
	
	public static String urlProtocolCheck(String url) {
		if(!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http")) {
				url = "https://" + url;
			}
		}
		return url;
	}
	
	/**
	 * Result of getGeoLocation. lat, lon and type stay "" when no fix was found; country is filled
	 * regardless.
	 */
	public static class GpsInfo {
		public String lat = "";
		public String lon = "";
		public String type = "";
		public String country = "";
	}
	
	/**
	 * If any step throws, the entries added before it are still returned, so the map can be
	 * partial.
	 */
	public static Map<String, String> getDefaultParams(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		try {			
			map.put("deviceInfo","android");
			map.put("us", PreferenceUtil.getString(context, Key.FENNERA_MEDIA_US_VALUE));
			map.put("bntype", "99");
			map.put("cntsr", "1");
			map.put("cntad", "1");
			map.put("adid", PreferenceUtil.getString(context, Key.ADID));
			map.put("auid", PreferenceUtil.getString(context, Key.AUID));
			map.put("ua", PreferenceUtil.getString(context,Key.USER_AGENT));
			
			// Missing coordinates and type are sent as "0" rather than an empty string.
			GpsInfo gpsInfo = getGeoLocation(context);
			String lat = "0";
			if (!TextUtils.isEmpty(gpsInfo.lat)) {
				lat = gpsInfo.lat;
			}
			String lon = "0";
			if (!TextUtils.isEmpty(gpsInfo.lon)) {
				lon = gpsInfo.lon;
			}
			String type = "0";
			if (!TextUtils.isEmpty(gpsInfo.type)) {
				type = gpsInfo.type;
			}
			
			map.put("geo_lat", lat);
			map.put("geo_lon", lon);
			map.put("geo_type", type); 
			map.put("model", android.os.Build.MODEL);
			map.put("os", "ao");
			map.put("osv", android.os.Build.VERSION.RELEASE);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			map.put("carrier", tm.getNetworkOperatorName());
			
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		    boolean isNetWorkAvailable = (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
		    // connection_type is "2" for Wi-Fi and "3" for any other active type. With no active
		    // network, neither connection_type nor ip is added.
		    if (isNetWorkAvailable) {
		    	map.put("connection_type", ((activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)?"2":"3"));
		        map.put("ip", getLocalIpAddress());
		    }
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return map;
	}
	
	/**
	 * Returns the first non-loopback IPv4 address across all interfaces in enumeration order.
	 * Returns "" when none exists or the enumeration fails.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if ( !inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address) ) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}		
		return "";
	}
	
    /**
     * With fine location declared, GPS is tried first and tagged type "1"; then the network
     * provider is tried and tagged type "2". Without a declared permission, an enabled provider
     * or a last known fix, lat, lon and type stay "".
     */
    @SuppressLint("MissingPermission")
	public static GpsInfo getGeoLocation(Context context) 
    { 
    	GpsInfo gpsInfo = new GpsInfo();
        Locale locale = context.getResources().getConfiguration().locale; 
        // Three-letter ISO country of the current locale, e.g. "KOR" for a Korea locale.
        gpsInfo.country = locale.getISO3Country();
        
        boolean gpsPermission = false;
        boolean networkPermission = false;
        // When fine location is declared, the coarse check is skipped and networkPermission stays
        // false. The network branch below still runs in that case, because it tests only whether
        // the provider is enabled.
        if (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) gpsPermission  =true;
        else if (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) networkPermission = true;
        if (!gpsPermission && !networkPermission) return gpsInfo;
        try {
	        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	        Location location = null;
	        boolean isGPSEnabled = false;
	        boolean isNetworkEnable = false;
	
	        isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        isNetworkEnable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        if (!isGPSEnabled && !isNetworkEnable) return gpsInfo;
	        // location is always null at this point. This branch tries the cached GPS fix first
	        // and returns as soon as one exists.
	        if (gpsPermission && isGPSEnabled && location == null) {
	            LogUtil.log("GPS Enabled", "GPS Enabled");
	            if (lm != null) {                    
	                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                if (location != null) {
	                	gpsInfo.lat = "" + location.getLatitude();
	                	gpsInfo.lon = "" + location.getLongitude();
	                	gpsInfo.type = "1";
	                	return gpsInfo;
	                }
	            }
	        }                
	        // Reached when GPS is off, not declared or has no cached fix. The early return above
	        // already excluded the case where neither permission is declared.
	        if (isNetworkEnable) {
	            LogUtil.log("Network", "Network");                
	            if (lm != null) {
	                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                if (location != null) {
	                	gpsInfo.lat = "" + location.getLatitude();
	                	gpsInfo.lon = "" + location.getLongitude();
	                	gpsInfo.type = "2";
	                }
	            } 
	       } 
        } catch (Exception e) {
        	LogUtil.log("getGeoLocation() Exception!", e.fillInStackTrace());
        }
        return gpsInfo;
    }
    
    /**
     * Checks the permissions requested in the manifest, not whether the user granted them at
     * runtime. Returns false when none are declared or the lookup fails.
     */
    public static boolean hasPermission(Context context, String permission) {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) return true;
                }
                return false;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Groups an integer string in threes: "1234567" gives "1,234,567" and "-1500" gives "-1,500".
     * Text that is not a long, such as "12.5", is returned unchanged, and "" stays "".
     */
    public static String getCommaNumeric(String str) {
        
        String getValue = "";
  
        if (str.equals("")) 
        {
            return "";
        }
  
        long a = 0;
  
        try
        {
            a = Long.parseLong(str);
            
        } 
        catch (Exception e)
        {
            return str;
        }
       
        DecimalFormat decFor = new DecimalFormat("###,###");        
        getValue = decFor.format(a);
            
        return getValue;
    }
    
    /**
     * Returns Settings.Secure.ANDROID_ID, or "" when the lookup throws.
     */
    public static String getDeviceUniqueID(Context context){     
        String deviceId = "";              
         try 
         {  
        	 deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
         } catch (Exception ex) 
         { 
        	 System.out.println(ex.getLocalizedMessage());
         }         
         return deviceId; 
    }
    
    /**
     * getAdId may call this on the caller's thread or on a background thread, so UI work inside it
     * has to be posted to the main thread.
     */
    public interface OnCallbackAdidListener {
        public void onCallbackADID(String adid);
    }
	
}
