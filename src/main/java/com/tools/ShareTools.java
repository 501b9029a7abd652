/*
 * Reads device identifiers: the wlan0 MAC address from sysfs through a shell command, the Wi-Fi
 * MAC through WifiManager, and a UUID-shaped string built from the Android ID, the telephony
 * device id and the SIM serial.
 */
package com.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class ShareTools {

	/**
	 * 读取wlan0网卡的MAC地址
	 */
	public static String getWlanMacAddress() {

		// Returns the first line of the command's output, trimmed, or null when there is no output
		// or the command fails with IOException.
		String mac = null;
		String line = "";

		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			line = input.readLine();
			if (line != null) {
				mac = line.trim();
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Log.d("AppLog", "mac = " + mac);
		return mac;
	}

	/**
	 * 获取机器ID
	 */
	public static String getDeviceUuid(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id= Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// This specific ID value and null are both treated as missing.
		if ("9774d56d682e549c".equals(id)||id==null) {
			id = "";
		}
		 
		String tmDevice = tm.getDeviceId();
		String tmSerial = tm.getSimSerialNumber();
		if (tmDevice==null) {
			tmDevice = "";
		}
      
		if (tmSerial==null) {
			tmSerial = "";
		}
		
		 
		// Concatenates the three parts; a missing part contributes nothing.
		id+=tmDevice+tmSerial;

		// Left-pads with spaces to 32 characters, turns every space into '0' and keeps the first
		// 32. Hyphens are then inserted 8-4-4-4-12 when all 32 are word characters, e.g. "abc"
		// gives "00000000-0000-0000-0000-000000000abc".
		return String.format("%32s", id).replace(' ', '0').substring(0, 32)
				.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})",
						"$1-$2-$3-$4-$5");
	}

	/**
	 * 从wifi获取MAC地址
	 */
	public static String getWifiMacAddress(Context context) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager == null ? null : mWifiManager
				.getConnectionInfo();
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
			mWifiManager.setWifiEnabled(false);
		}
		String MACaddress = mWifiInfo != null ? mWifiInfo.getMacAddress()
				: null;

		return MACaddress;
	}

}
