/*
 * Copies files, turns a path into a file: URI string, and unpacks zip archives. Both copy and
 * unzip stream their bytes through the shared write helper, which creates or overwrites the target
 * file. Each stream that is opened is closed in a finally block, so a failure still releases it.
 */
package com.ibm.collaboration.realtime.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: copy, file URLs for the browser, unzip.
 */
public class FileUtils {

	public static void copy(String source, String target) throws IOException {
		copy(new File(source), new File(target));
	}

	public static void copy(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			write(in, target);
		} finally {
			in.close();
		}
	}

	public static String getLocalUrl(String path) {
		return new File(path).toURI().toString();
	}

	/**
	 * Unpacks the zip file into the directory.
	 */
	public static void unzip(String zipFile, String directory) throws IOException {
		File dir = new File(directory);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			// getNextEntry positions the stream at the next entry's data, so write reads exactly
			// that entry, until read returns -1.
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent directories are made first because the archive may list a file before
					// its directory entry, or without one.
					target.getParentFile().mkdirs();
					write(in, target);
				}
			}
		} finally {
			in.close();
		}
	}

	private static void write(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			// Bytes move in 8 KB chunks, and only the n bytes actually read are written. For
			// example, a 10000-byte file takes one 8192-byte write and one 1808-byte write.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
