/*
 * Reads device identifiers from the Android telephony and Wi-Fi system services and from Build
 * fields, with each method looking up its service through the caller's Context.
 */
package larry.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceUtil {
	public static String getIMSI(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return telManager.getSubscriberId();
	}
	
	public static String getIMEI(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return telManager.getDeviceId();
	}
	
	public static String getMacAddress(Context context) {
		//获取wifi服务  
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		return info.getMacAddress();
	}
	
	/**
	 * Falls back to the Wi-Fi MAC address only when the IMEI lookup returns null, then passes the
	 * chosen value to MD5.md5.
	 */
	public static String getMid(Context context) {
		String mid = getIMEI(context);
		
		if(mid == null){
			mid = getMacAddress(context);
		}
		
		return MD5.md5(mid);
	}
	
	public static String getDevice() {
		String desc = "none";
		
        // Joins brand, model, release and display with underscores and URL-encodes the result as
        // UTF-8; if encoding throws, the result stays "none".
        try {
        	desc = URLEncoder.encode(Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" +Build.DISPLAY, "UTF-8");
         } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
         }
		
		return desc;
	}
}
