/*
 * The two screen orientations that previews are prepared for.
 */
package com.jalrevex.elviajero2014.model;

public enum Orientation { PORTRAIT, LANDSCAPE }
