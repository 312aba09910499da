/*
 * Process-wide location helper around the system LocationManager. init stops any previous instance
 * before building a new one. The constructor needs the location service and fine or coarse
 * permission. If it has them, it subscribes mListener to each enabled provider (network, then GPS)
 * on the main looper and reports the newest last-known fix at once. Later fixes go through
 * mListener to the callback until destoryLocationManager clears it and removes the updates.
 */
package com.pellenia.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

/**
 * 定位帮助类：有定位权限且有可用的定位源时，把最近一次已知位置和之后的位置更新
 * 交给LocationCallBack；没有位置时不回调。
 */
public class MyLocationManager {

	/** 位置回调 */
	public interface LocationCallBack {
		void onCurrentLocation(Location location);
	}

	/**
	 * The single live instance. It is replaced by init and cleared by destoryLocationManager only
	 * when it is still the current one.
	 */
	private static MyLocationManager instance;

	private LocationManager mLocationManager;
	private LocationCallBack mCallBack;

	/**
	 * Forwards only non-null fixes, and only while a callback is set. Once destoryLocationManager
	 * nulls mCallBack, late deliveries are dropped.
	 */
	private LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mCallBack != null && location != null) {
				mCallBack.onCurrentLocation(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private MyLocationManager(Context context, LocationCallBack callBack) {
		mCallBack = callBack;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Without the service or permission the instance stays inert: nothing is registered and
		// the callback is never called.
		if (mLocationManager == null || !hasPermission(context)) {
			return;
		}
		Location last = null;
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (String provider : providers) {
			try {
				if (!mLocationManager.isProviderEnabled(provider)) {
					continue;
				}
				// Updates come at most every 60 s and after at least 100 m of movement, delivered
				// on the main thread so the callback can touch views.
				mLocationManager.requestLocationUpdates(provider, 60 * 1000, 100, mListener, Looper.getMainLooper());
				Location l = mLocationManager.getLastKnownLocation(provider);
				// Keeps the most recent fix by timestamp across providers. For example, a network
				// fix from time 5000 beats a GPS fix from time 3000.
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		if (last != null) {
			mCallBack.onCurrentLocation(last);
		}
	}

	private static boolean hasPermission(Context context) {
		int pid = Process.myPid();
		int uid = Process.myUid();
		return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
				|| context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
	}

	/** 开始定位；之前的实例先停止 */
	public static void init(Context context, LocationCallBack callBack) {
		if (instance != null) {
			instance.destoryLocationManager();
		}
		instance = new MyLocationManager(context, callBack);
	}

	public static MyLocationManager getInstance() {
		return instance;
	}

	/** 停止位置更新，不再回调 */
	public void destoryLocationManager() {
		// Nulling the callback first stops any pending listener delivery from reaching it.
		mCallBack = null;
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mListener);
		}
		if (instance == this) {
			instance = null;
		}
	}
}
