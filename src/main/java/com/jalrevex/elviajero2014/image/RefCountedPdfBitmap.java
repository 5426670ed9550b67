package com.jalrevex.elviajero2014.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

/**
 * A copied bitmap that is not pooled: it is recycled when the last reference is released.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {

	RefCountedPdfBitmap(Bitmap bitmap, Options options, BitmapPool pool) {
		super(bitmap, options, pool);
	}

	@Override
	protected void onReleased(BitmapPool pool) {
		// The bitmap is recycled instead of returned, so it never enters the pool and must not be
		// drawn after the last release.
		getBitmap().recycle();
	}
}
