package com.jalrevex.elviajero2014.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

/**
 * A bitmap shared by reference count: it starts with one reference, and when the last one is
 * released the bitmap goes back to its pool.
 */
public class RefCountedBitmap {

	private final Bitmap _bitmap;
	private final BitmapPool _pool;
	private Options _options;
	/**
	 * Starts at one, which is the creator's reference.
	 */
	private int _refCount = 1;

	RefCountedBitmap(Bitmap bitmap, Options options, BitmapPool pool) {
		_bitmap = bitmap;
		_options = options;
		_pool = pool;
	}

	public synchronized void retain() {
		_refCount++;
	}

	public void release() {
		boolean released;
		synchronized (this) {
			// Only the release that reaches zero disposes of the bitmap, and it does so outside
			// this lock.
			released = --_refCount == 0;
		}
		if (released) {
			onReleased(_pool);
		}
	}

	/**
	 * Subclasses override this to dispose of the bitmap in another way.
	 */
	protected void onReleased(BitmapPool pool) {
		pool.returnBitmap(_bitmap);
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	public synchronized void setOptions(Options options) {
		_options = options;
	}
}
