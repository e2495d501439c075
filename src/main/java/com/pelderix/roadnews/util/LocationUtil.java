/*
 * Reads the newest last-known fix from the enabled location providers and turns it into an address
 * or coordinates; it never requests a new fix. Each public method looks the fix up again, so
 * getLatitude and getLongitude called one after the other may come from different fixes.
 */
package com.pelderix.roadnews.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 定位工具：取手机最近一次的定位，给出经纬度和地址。
 * getAddress会联网反查地址，须在后台线程里调用。没有定位时地址为""，经纬度为0。
 */
public class LocationUtil {
	private Context context;

	public LocationUtil(Context context) {
		this.context = context;
	}

	// 各个可用定位来源里最新的一次定位
	private Location getLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// Keeps the fix with the largest getTime, so a newer network fix wins over an older
			// GPS one.
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	public String getAddress() {
		Location l = getLocation();
		if (l == null) {
			return "";
		}
		String addr = "";
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault())
					.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			if (list != null && list.size() > 0) {
				// Joins every line of the first result directly, with no separator. A geocoder
				// failure is printed and leaves the address empty or partly built.
				for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++) {
					addr += list.get(0).getAddressLine(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addr;
	}

	public double getLongitude() {
		Location l = getLocation();
		return l == null ? 0 : l.getLongitude();
	}

	public double getLatitude() {
		Location l = getLocation();
		return l == null ? 0 : l.getLatitude();
	}
}
