/*
 * Wraps the FileInputStream and FileOutputStream constructors in instance methods. Both throw
 * FileNotFoundException when the file cannot be opened, and the output stream truncates an
 * existing file.
 */
package com.jalrevex.elviajero2014.utils.factories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

	@Inject
	public StreamFactory() {
	}

	public FileInputStream createFileInputStream(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	public FileOutputStream createFileOutputStream(File file) throws FileNotFoundException {
		return new FileOutputStream(file);
	}
}
