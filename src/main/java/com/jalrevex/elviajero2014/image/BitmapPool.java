package com.jalrevex.elviajero2014.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import com.jalrevex.elviajero2014.foliomodel.Dimension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps released bitmaps so a decode of the same size and config can reuse them.
 */
@Singleton
public class BitmapPool {

	/**
	 * Holds only mutable bitmaps that were not recycled when returned.
	 */
	private final List<Bitmap> _freeBitmaps = new ArrayList<Bitmap>();

	@Inject
	public BitmapPool() {
	}

	/**
	 * A pooled bitmap of that size and config, else (unless onlyFromPool) a new one, after
	 * draining the pool when there is no room for it.
	 */
	public RefCountedBitmap getBitmap(Dimension size, Bitmap.Config config, boolean onlyFromPool) {
		synchronized (this) {
			for (Iterator<Bitmap> i = _freeBitmaps.iterator(); i.hasNext(); ) {
				Bitmap bitmap = i.next();
				if (bitmap.getWidth() == size.width && bitmap.getHeight() == size.height && bitmap.getConfig() == config) {
					i.remove();
					// A reused bitmap keeps its old pixels, so it is cleared before it is handed
					// out.
					bitmap.eraseColor(Color.TRANSPARENT);
					return new RefCountedBitmap(bitmap, null, this);
				}
			}
		}
		if (onlyFromPool) {
			return null;
		}
		if (!canCreateBitmap(size.width, size.height, config)) {
			// Draining recycles pooled bitmaps of other sizes to make room. createBitmap can still
			// throw OutOfMemoryError if that is not enough.
			drain();
		}
		return new RefCountedBitmap(Bitmap.createBitmap(size.width, size.height, config), null, this);
	}

	public RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options) {
		return bitmap == null ? null : new RefCountedBitmap(bitmap, options, this);
	}

	public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options) {
		return bitmap == null ? null : new RefCountedPdfBitmap(bitmap, options, this);
	}

	/**
	 * True when the heap has room for such a bitmap.
	 */
	public boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
		Runtime runtime = Runtime.getRuntime();
		// Any config other than ARGB_8888 is counted at 2 bytes per pixel; e.g. 1000x1000
		// ARGB_8888 counts as 4,000,000 bytes.
		long bytesPerPixel = config == Bitmap.Config.ARGB_8888 ? 4 : 2;
		// Room is the heap limit minus the heap in use, that is, maxMemory - (totalMemory -
		// freeMemory).
		return width * height * bytesPerPixel < runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
	}

	/**
	 * Recycles every pooled bitmap.
	 */
	public synchronized void drain() {
		for (Bitmap bitmap : _freeBitmaps) {
			bitmap.recycle();
		}
		_freeBitmaps.clear();
	}

	public void releaseResources(boolean isLowMemory) {
		// Any release empties the whole pool.
		drain();
	}

	synchronized void returnBitmap(Bitmap bitmap) {
		// Immutable bitmaps cannot be decoded into again, and recycled ones cannot be drawn, so
		// neither is pooled.
		if (bitmap.isMutable() && !bitmap.isRecycled()) {
			_freeBitmaps.add(bitmap);
		}
	}
}
