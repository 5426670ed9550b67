/*
 * Reads device and app facts from the injected Context and the Build constants: the secure Android
 * ID, manufacturer plus model, package name, version name and current orientation.
 */
package com.jalrevex.elviajero2014.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.jalrevex.elviajero2014.model.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceUtils {

	private final Context _context;

	@Inject
	public DeviceUtils(Context context) {
		_context = context;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getApplicationId() {
		return _context.getPackageName();
	}

	public String getMarketingVersion() {
		try {
			// Returns null instead of throwing when the package lookup fails, so callers must
			// handle a missing version name.
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public Orientation getCurrentOrientation() {
		// Any orientation other than landscape, including an undefined one, is reported as
		// PORTRAIT.
		return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
			? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}
}
