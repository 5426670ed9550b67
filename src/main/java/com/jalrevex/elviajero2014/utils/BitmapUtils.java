package com.jalrevex.elviajero2014.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {

	@Inject
	public BitmapUtils() {
	}

	/**
	 * Options that decode into toReuse (when given) with the given sample size.
	 */
	public Options createOptionsToRecycle(Bitmap toReuse, int inSampleSize) {
		Options options = new Options();
		// Decoding into inBitmap needs a mutable result; toReuse may be null for a fresh bitmap.
		options.inMutable = true;
		options.inBitmap = toReuse;
		// A sample size of 2 decodes at half width and half height.
		options.inSampleSize = inSampleSize;
		return options;
	}
}
