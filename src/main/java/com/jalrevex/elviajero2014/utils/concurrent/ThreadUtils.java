package com.jalrevex.elviajero2014.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {

	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	@Inject
	public ThreadUtils() {
	}

	/**
	 * Runs at once when called on the main thread, else posts to the main looper.
	 */
	public void runOnUiThread(Runnable runnable) {
		// Running inline keeps main-thread callers synchronous; posted runnables run later, in the
		// looper's order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			_mainHandler.post(runnable);
		}
	}
}
