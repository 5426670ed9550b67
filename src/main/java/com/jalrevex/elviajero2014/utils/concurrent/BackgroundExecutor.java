package com.jalrevex.elviajero2014.utils.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's pool of background threads; a thread is added whenever all are busy, so a
 * task that waits on another task cannot starve it.
 */
@Singleton
public class BackgroundExecutor extends ThreadPoolExecutor {

	@Inject
	public BackgroundExecutor() {
		// No core threads: an idle thread ends after 30 seconds. The SynchronousQueue hands each
		// task straight to a thread, which is new when none is idle.
		super(0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	}
}
