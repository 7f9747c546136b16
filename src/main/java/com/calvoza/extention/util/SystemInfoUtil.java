/*
 * Builds an ActionScript Object describing the device: a nested VERSION object, the
 * android.os.Build fields, the Wi-Fi MAC address, telephony details and an OsInfo summary.
 * Properties are set one by one, so if any step throws, the ones already set stay and an
 * error_info property holds the exception message in place of the rest.
 */
package com.calvoza.extention.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class SystemInfoUtil {
	public static FREObject getSystemInfo(FREContext ctx){
		FREObject o = null;
		try {
			// If this first allocation fails, o stays null and null is returned, since error_info
			// can only be attached to an existing object.
			o = FREObject.newObject("Object", null);
			FREObject vf=FREObject.newObject("Object", null);
			vf.setProperty("CODENAME", FREObject.newObject(Build.VERSION.CODENAME));
			vf.setProperty("INCREMENTAL", FREObject.newObject(Build.VERSION.INCREMENTAL));
			vf.setProperty("RELEASE", FREObject.newObject(Build.VERSION.RELEASE));
			vf.setProperty("SDK_INT", FREObject.newObject(Build.VERSION.SDK_INT));
			
			o.setProperty("VERSION", vf);
			
			o.setProperty("BOARD", FREObject.newObject(Build.BOARD));
			o.setProperty("BOOTLOADER", FREObject.newObject(Build.BOOTLOADER));
			o.setProperty("BRAND", FREObject.newObject(Build.BRAND));
			o.setProperty("CPU_ABI", FREObject.newObject(Build.CPU_ABI));
			o.setProperty("CPU_ABI2", FREObject.newObject(Build.CPU_ABI2));
			o.setProperty("DEVICE", FREObject.newObject(Build.DEVICE));
			o.setProperty("DISPLAY", FREObject.newObject(Build.DISPLAY));
			o.setProperty("FINGERPRINT", FREObject.newObject(Build.FINGERPRINT));
			o.setProperty("HARDWARE", FREObject.newObject(Build.HARDWARE));
			o.setProperty("HOST", FREObject.newObject(Build.HOST));
			o.setProperty("ID", FREObject.newObject(Build.ID));
			o.setProperty("MANUFACTURER", FREObject.newObject(Build.MANUFACTURER));
			o.setProperty("MODEL", FREObject.newObject(Build.MODEL));
			o.setProperty("PRODUCT", FREObject.newObject(Build.PRODUCT));
			o.setProperty("RADIO", FREObject.newObject(Build.RADIO));
			o.setProperty("TAGS", FREObject.newObject(Build.TAGS));
			o.setProperty("TIME", FREObject.newObject(Build.TIME));
			o.setProperty("TYPE", FREObject.newObject(Build.TYPE));
			o.setProperty("USER", FREObject.newObject(Build.USER));
			
			// Reading the MAC, device id and line number needs the matching Android permissions; a
			// SecurityException from a missing one stops the build here or below and lands in the
			// catch.
			WifiManager wifi = (WifiManager) ctx.getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			o.setProperty("MacAddress", FREObject.newObject(info.getMacAddress()));
			
			TelephonyManager tm = (TelephonyManager) ctx.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			o.setProperty("DeviceId", FREObject.newObject(tm.getDeviceId()));
			o.setProperty("PhoneType", FREObject.newObject(tm.getPhoneType()));
			o.setProperty("PhoneNum", FREObject.newObject(tm.getLine1Number()));
			
			// Model, SDK level and release joined by dashes, for example MODEL "X", SDK_INT 19 and
			// RELEASE "4.4" give "X-19-4.4".
			o.setProperty("OsInfo", FREObject.newObject(Build.MODEL+"-"+""+Build.VERSION.SDK_INT+"-"+Build.VERSION.RELEASE));
			
		} catch (Exception e) {
			if (o != null) {
				try {
					o.setProperty("error_info", FREObject.newObject(e.getMessage()));
				} catch (Exception e1) {
				}
			}
		}
		return o;
	}

}
