/*
 * Reads and writes booleans in the shared preferences file named after the package plus
 * "_preferences", the same file Android's default preferences use. Keys are the text of the string
 * resources, not their ids.
 */
package com.jalrevex.elviajero2014.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's shared preferences, keyed by the text of a string resource.
 */
@Singleton
public class PreferencesService {

	private final Context _context;
	private final SharedPreferences _preferences;

	@Inject
	public PreferencesService(Context context) {
		_context = context;
		_preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(int resId, boolean defaultValue) {
		return _preferences.getBoolean(_context.getString(resId), defaultValue);
	}

	public void setBoolean(int resId, boolean value) {
		// apply writes to disk asynchronously, but later reads see the new value at once.
		_preferences.edit().putBoolean(_context.getString(resId), value).apply();
	}
}
