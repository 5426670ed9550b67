/*
 * Injectable singleton with no state and no methods.
 */
package com.jalrevex.elviajero2014.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RenditionUtils {

	@Inject
	public RenditionUtils() {
	}
}
