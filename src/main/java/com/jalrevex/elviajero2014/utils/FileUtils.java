/*
 * File-system helpers for the app's private storage. Each folio's directory sits under the private
 * "folios" directory, named by the folio id; unzip fills such directories and delete empties them.
 * Paths can be NFC-normalized so that differently composed accented characters compare equal.
 */
package com.jalrevex.elviajero2014.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils {

	private final Context _context;

	@Inject
	public FileUtils(Context context) {
		_context = context;
	}

	public File createFile(String path) {
		return new File(path);
	}

	public String normalizeUnicodeInFilePath(String path) {
		return Normalizer.normalize(path, Normalizer.Form.NFC);
	}

	/**
	 * Where an installed folio's content lives.
	 */
	public File getFolioDirectory(String folioId) {
		// getDir creates the parent "folios" directory if needed; the folio's own subdirectory is
		// not created here.
		return new File(_context.getDir("folios", Context.MODE_PRIVATE), folioId);
	}

	/**
	 * Unpacks a zip stream under the directory.
	 */
	public void unzip(InputStream zipStream, File directory) throws IOException {
		ZipInputStream zip = new ZipInputStream(zipStream);
		byte[] buffer = new byte[8192];
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File target = new File(directory, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry can come before its directory entry, or with none, so the parent
				// directories are made for each file too.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					// Copies until read signals the entry's end, up to 8 KB per pass.
					for (int read = zip.read(buffer); read > 0; read = zip.read(buffer)) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			// Closing the ZipInputStream also closes the caller's stream.
			zip.close();
		}
	}

	/**
	 * Deletes a file or a directory with all it holds.
	 */
	public boolean delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children go first
		// because File.delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// The result tells only whether this file itself was removed; a child that could not be
		// deleted makes its parent's delete return false.
		return file.delete();
	}
}
