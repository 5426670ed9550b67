/*
 * Checks whether some installed activity would accept an ACTION_VIEW intent for a URI, so callers
 * can test before launching one.
 */
package com.jalrevex.elviajero2014.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExternalIntentHandler {

	private final Context _context;

	@Inject
	public ExternalIntentHandler(Context context) {
		_context = context;
	}

	/**
	 * True when an installed activity can view the uri.
	 */
	public boolean canHandleUri(Uri uri) {
		return new Intent(Intent.ACTION_VIEW, uri).resolveActivity(_context.getPackageManager()) != null;
	}
}
