/*
 * Loads key/value pairs from the settings.properties asset once, in the constructor, through
 * java.util.Properties. If the file is missing or unreadable, the error is logged and the settings
 * stay empty, so every getter gives its absent result. As a singleton, the file is read once per
 * graph.
 */
package com.jalrevex.elviajero2014.configuration;

import android.content.Context;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's settings, read once from assets/settings.properties.
 */
@Singleton
public class SettingsService {

    private final Properties _settings = new Properties();

    @Inject
    public SettingsService(Context context) {
        try {
            InputStream settings = context.getAssets().open("settings.properties");
            try {
                _settings.load(settings);
            } finally {
                // Closing in finally releases the asset stream even when load throws.
                settings.close();
            }
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.MODEL, e, "Unable to read settings.properties");
        }
    }

    public String getString(String key) {
        return _settings.getProperty(key);
    }

    /**
     * 0 when the setting is absent.
     */
    public int getInteger(String key) {
        String value = getString(key);
        // The value is trimmed before parsing, so " 42 " gives 42. A non-numeric value throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * Null when the setting is absent.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Boolean.valueOf is true only for "true", in any case. Any other present value, such as
        // "yes", gives false, not null.
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /**
     * This app is its own viewer, never the generic content viewer.
     */
    public boolean isAdobeContentViewer() {
        return false;
    }
}
