/*
 * Two-part version number, ordered by major and then by minor.
 */
package com.jalrevex.elviajero2014.utils;

public class Version implements Comparable<Version> {

	private final int _major;
	private final int _minor;

	public Version(int major, int minor) {
		_major = major;
		_minor = minor;
	}

	/**
	 * Reads "major" or "major.minor"; any further parts are ignored.
	 */
	public static Version fromString(String version) {
		// For example, " 2.10 " gives major 2, minor 10, which sorts above 2.9; "3" gives 3.0. A
		// non-numeric part throws NumberFormatException.
		String[] parts = version.trim().split("\\.");
		return new Version(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
	}

	@Override
	public int compareTo(Version other) {
		return _major != other._major ? Integer.compare(_major, other._major) : Integer.compare(_minor, other._minor);
	}

	@Override
	public String toString() {
		return _major + "." + _minor;
	}
}
