package com.ixtafen;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.ixtafen.helper.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class Utils {
	static Preferences mPreferences;

	/**
	 * Function returns UUID of the android device.
	 * 
	 * Steps
	 * <li> Get UUID from shared preferences, if not null return
	 * <li> If UUID is null, get android id and push in shared preference
	 * <li> If both are null, generate UUID and push in shared preference
	 * 
	 * @param mContext
	 * @return Returns UUID of the android device.
	 */
	public static String getDeviceId(Context mContext) {
		if (mContext != null) {
			mPreferences = new Preferences(mContext, mContext.getPackageName());
			if (mPreferences != null) {
				String android_id = mPreferences.getValueFromPreference(
						"ANDROID_ID", "");
				if (android_id != null && android_id.length() > 0) {
					return android_id;
				}
				android_id = Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (android_id != null && android_id.length() > 0) {
					mPreferences.savePreference("ANDROID_ID", android_id);
					return android_id;
				}

			}
		}
		String android_id = "" + UUID.randomUUID();
		if (mPreferences != null)
			mPreferences.savePreference("ANDROID_ID", android_id);
		return android_id;
	}

	/**
	 * Check if device have network connection(WiFi or Mobile Network)
	 * 
	 * @param mContext
	 * @return if connection exist return true and false if not.
	 */
	public static boolean hasNetworkConnection(Context mContext) {
		if (mContext != null) {
			boolean haveConnectedWifi = false;
			boolean haveConnectedMobile = false;

			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						haveConnectedWifi = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						haveConnectedMobile = true;
			}
			return haveConnectedWifi || haveConnectedMobile;
		} else
			return true;
	}

	public static void showToastMessage(Context c, String msg) {
		Log.e("Toast", msg);
	}

	/**
	 * checks if the network location provider is on or off.
	 * @param mContext
	 * @return true if the network location provider is enabled
	 */
	public static boolean canGetLocation(Context mContext){
		LocationManager lm = null;
		boolean network_enabled = false;
		if (lm == null)
			lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Utils.showLog("canGetLocation - NETWORK_PROVIDER " + network_enabled);
		} catch (Exception ex) {
		}
		return network_enabled;
	}

	/**
	 * Returns converted date value.
	 * @param milliSec
	 * @return converted date String
	 */
	public static String formatDate(String milliSec) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyyHHmmss");
		String formattedDate = "";
		try {
			String localTime = Utils.convertLocalTime(milliSec);
			long milliSeconds = Long.parseLong(milliSec);
			System.out.println(localTime);

			Log.v("Tag", "milli sec : " + milliSeconds);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliSeconds);

			Date date = calendar.getTime();
			sdf.applyPattern("MMM dd, yyyy hh:mm aa");
			formattedDate = sdf.format(date).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	/**
	 * Returns converted and local date value.
	 * @param millisec
	 * @return converted date String
	 */
	public static String convertLocalTime(String millisec) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		sdf.setTimeZone(tz);
		long timestamp = Long.parseLong(millisec);
		Log.v("Tag", "timestamp  : " + timestamp);
		Date d = new Date(timestamp);
		return sdf.format(d);
	}

	public static int convertStringToInt(String s) {
		int value = -1;
		try {
			value = Integer.valueOf(s);
		} catch (Exception e) {
		}
		return value;
	}

	public static long convertStringToLong(String s) {
		long value = -1;
		try {
			value = Long.valueOf(s);
		} catch (Exception e) {
		}
		return value;
	}

	public static double convertStringToDouble(String s) {
		double value = -1.0;
		try {
			value = Double.parseDouble(s);
		} catch (Exception e) {
		}
		return value;
	}

	public static void showLog(String mMessage) {
	}
	
	public static boolean isMyServiceRunning(Context c, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
