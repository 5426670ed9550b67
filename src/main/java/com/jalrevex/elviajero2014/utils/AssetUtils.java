/*
 * Checks the app's bundled assets for an index.html inside the banner and library asset folders,
 * using the injected Context's AssetManager. Each check returns false and logs an error when
 * listing the folder fails.
 */
package com.jalrevex.elviajero2014.utils;

import android.content.Context;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {

	private Context _context;

	@Inject
	public AssetUtils(final Context context) {
		_context = context;
	}

	/**
	 * Evalua si existe un pseudo-directorio en el assets llamado <b>banner</b>
	 * que contiene un fichero index.html.
	 * @return <b>true</b> si existe banner/index.html y <b>false</b> en otro caso
	 */
	public boolean evaluateBannerAvailability() {
		boolean retValue = false;
		try {
			// AssetManager.list returns only the folder's direct entry names, so an index.html in
			// a nested subfolder does not count.
			String[] bannerDirArray = _context.getAssets().list("banner");
			for (String fileName : bannerDirArray) {
				if ("index.html".equals(fileName)) {
					retValue = true;
					break;
				}
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
		}
		return retValue;
	}

	public boolean isHtmlLibraryAvailable() {
		boolean retValue = false;
		try {
			String[] libraryDirArray = _context.getAssets().list("library");
			// This is the same test as the banner check, written as a contains lookup on the
			// listed names.
			retValue = Arrays.asList(libraryDirArray).contains("index.html");
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
		}
		return retValue;
	}
}
