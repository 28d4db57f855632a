/*
 * Copies an app's bundled assets into its private storage and unpacks ZIP streams, choosing what
 * to do with each asset by its filename suffix. The asset scanners walk the top-level asset
 * listing and hand each archive to an expandZip overload, which streams the entries one at a time
 * into the copyFile helpers. Every byte transfer ends in the stream-to-stream copyFile at the
 * bottom, which closes only its output. expandLibs and the File-based expandZip resolve each entry
 * to a canonical path and skip entries that land outside their destination root.
 */
package com.welvatro.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A utility class for expanding ZIP archives and copying bundled assets into app storage.
 */
public class ZipExpander {

	public static final String LOG_ID = "ZipExpander";
	
	/**
	 * Handles one level of the asset root by suffix. ".zip" entries are expanded with their stored
	 * names, and "maps.pkg" is expanded with the prefix "maps". ".json" and ".jar" files are
	 * copied into the files directory and ".db" files into the databases directory. Other files
	 * are ignored, and the first thrown failure stops the remaining assets.
	 */
	public static void expandAssets(Context c) throws Exception {
		AssetManager assets = c.getAssets();
		String[] assetFiles = assets.list("");

		String filename;
		for( int i = 0; i < assetFiles.length; i++ ) {
			filename = assetFiles[i];
			Log.i(LOG_ID, "file: " + filename);
			if( filename.endsWith(".zip") ) {
				expandZip(assets, c, filename, null);
			} else if( filename.endsWith(".pkg") ) {
				expandZip(assets, c, filename, filename.replace(".pkg", ""));
			} else if( filename.endsWith(".json") || filename.endsWith(".jar") ) {
				copyFile(assets, c, filename);				
			} else if( filename.endsWith(".db") ) {
				// copyDbFile closes only its output, so the asset stream is closed here.
				try (InputStream in = assets.open(filename)) {
					copyDbFile(c, in, filename);
				}
			}
		}
	}
	
	/**
	 * Uses the same ".cpkg" test as expandPackages, so the count matches the archives it would
	 * expand. If listing fails, 0 is returned instead of throwing.
	 */
	public static int countPackages(Context c) {
		int pkgCount = 0;
		try {
			AssetManager assets = c.getAssets();
			String[] assetFiles = assets.list("");
			String filename;
			for( int i = 0; i < assetFiles.length; i++ ) {
				filename = assetFiles[i];
				Log.i(LOG_ID, "file: " + filename);
				if( filename.endsWith(".cpkg") ) {
					pkgCount += 1;
				}
			}
		} catch( Exception e ) {
			Log.e(LOG_ID, "Caught exception: ", e);
		}
		return pkgCount;
	}
	
	/**
	 * Extracts only entries named "lib…" and ending in ".so" from sourceFile in the files
	 * directory. It strips "/armeabi-v7a" and appends the name directly to dstRoot. For example,
	 * dstRoot "native/" with "lib/armeabi-v7a/libfoo.so" gives files/native/lib/libfoo.so.
	 * Failures are logged per entry and never thrown.
	 */
	public static void expandLibs(Context c, String sourceFile, String dstRoot) {
		ZipInputStream zip = null;
		String filename = null;
		String outputPath;
		String filesRoot = c.getFilesDir().getAbsolutePath();
		
		int extractCount = 0;
		try {
			zip = new ZipInputStream(new BufferedInputStream(c.openFileInput(sourceFile)));
			ZipEntry zipEntry;
			try {
				String prefixPath = filesRoot + File.separator + dstRoot;
				// Because entry names are appended without a separator, a dstRoot "native/x"
				// yields paths like "native/xlib/…", so the containing directory is the parent
				// "native" rather than prefixPath itself.
				File baseDir = prefixPath.endsWith(File.separator) ? new File(prefixPath) : new File(prefixPath).getParentFile();
				// The trailing separator keeps a sibling such as "nativeX" from passing the prefix
				// test for "native".
				String libRoot = baseDir.getCanonicalPath() + File.separator;
				while( (zipEntry = zip.getNextEntry()) != null ) {
					filename = zipEntry.getName();
					try {
						if( filename.startsWith("lib") && filename.endsWith(".so") ) {
							// Drop the ABI directory from the output path.
							filename = filename.replace("/armeabi-v7a", "");
							outputPath = new StringBuilder(filesRoot)
								.append(File.separator)
								.append(dstRoot)
								.append(filename)
								.toString();
							File outputFile = new File(outputPath);
							// Skip entries whose path would escape the destination directory.
							if( !outputFile.getCanonicalPath().startsWith(libRoot) ) {
								Log.e(LOG_ID, "expandLibs(): skipping entry outside target: " + filename, null);
								continue;
							}
							outputFile.getParentFile().mkdirs();
							Log.i(LOG_ID, "expandLibs(): " + outputFile.getAbsolutePath() + " <- " + filename);
							OutputStream finalOut = new BufferedOutputStream(new FileOutputStream(outputFile));
							copyFile(zip, finalOut);
							extractCount++;
						}
					} catch (Exception e) {
						Log.e(LOG_ID, "Failed to extract " + filename + " from lib.jar: ", e);
					}
				}
			} catch (IOException e) {
				Log.e(LOG_ID, "Failed to expand libs from lib.jar: ", e);
			} finally {
				IOUtils.closeSilently(zip);
			}
			if (extractCount > 0){
				Log.i(LOG_ID, "Successfully extracted "+ extractCount +" external libraries.");
			} else {
				Log.i(LOG_ID, "No external libraries to extract or all resulted in errors.");
			}

		} catch (FileNotFoundException e) {
			Log.e(LOG_ID, "Can't find lib.jar to extract libs from: ", e);
		}
	}
	
	/**
	 * Each ".cpkg" asset is expanded with its name minus that suffix as the prefix, so "a.cpkg"
	 * uses "a".
	 */
	public static void expandPackages(Context c) throws Exception {
		AssetManager assets = c.getAssets();
		String[] assetFiles = assets.list("");
		String filename;
		for( int i = 0; i < assetFiles.length; i++ ) {
			filename = assetFiles[i];
			Log.i(LOG_ID, "file: " + filename);
			if( filename.endsWith(".cpkg") ) {
				expandZip(assets, c, filename, filename.replace(".cpkg", ""));
			}
		}
	}
	
	public static void expandZip(AssetManager assets, Context c, String package_file, String prefix) throws Exception {
		// The opened stream is closed by the ZipInputStream close in the overload it is passed to.
		InputStream in = assets != null ? assets.open(package_file) : null;
		if( in != null ) {
			expandZip(c, in, prefix);
		}
	}
	
	public static void expandZip(Context c, InputStream in, String prefix) throws Exception {
		
		ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in));
		ZipEntry zipEntry;
		try {
			while( (zipEntry = zip.getNextEntry()) != null ) {
				// With a null prefix, the stored entry name becomes the output name unchanged.
				String filename = prefix != null ? AssetHelper.mungedName(prefix, zipEntry.getName()) : zipEntry.getName();
				copyFile(c, zip, filename);
			}
		} finally {
			// Closing the ZipInputStream also closes the caller's stream.
			zip.close();
		}
	}
		
	public static void expandZip(InputStream in, File dstDir) throws Exception {
		
		ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in));
		ZipEntry zipEntry;
		try {
			// The trailing separator makes the containment test reject siblings that share the
			// directory's name as a prefix.
			String dstRoot = dstDir.getCanonicalPath() + File.separator;
			while( (zipEntry = zip.getNextEntry()) != null ) {
				String filename = zipEntry.getName();
				File outputFile = new File(dstDir.getAbsolutePath() + "/" + filename);
				// Skip entries whose path would escape the destination directory.
				if( !outputFile.getCanonicalPath().startsWith(dstRoot) ) {
					Log.e(LOG_ID, "expandZip(): skipping entry outside target: " + filename, null);
					continue;
				}
				if( zipEntry.isDirectory() ) {
					outputFile.mkdirs();
				} else {
					outputFile.getParentFile().mkdirs();
					Log.i(LOG_ID, "expandZip(): " + outputFile.getAbsolutePath() + " <- " + filename);
					copyFile(zip, new BufferedOutputStream(new FileOutputStream(outputFile)));					
				}
				// Passing false for ownerOnly grants read access to everyone, not just the owner.
				outputFile.setReadable(true, false);
				File fixupDir = outputFile;
				// This climbs all the way to the filesystem root. On directories the app cannot
				// change, the calls simply return false, and those results are ignored.
				while( (fixupDir = fixupDir.getParentFile()) != null ) {
					fixupDir.setReadable(true, false);
					fixupDir.setExecutable(true, false);
				}
			}
		} finally {
			zip.close();
		}
	}

	public static void copyFile(AssetManager assets, Context c, String filename) throws Exception {
		try (InputStream in = assets.open(filename)) {
			copyFile(c, in, filename);
		}
	}
	
	public static void copyFile(Context c, InputStream in, String filename) throws Exception {
		// MODE_PRIVATE truncates any existing file, so a repeated expansion overwrites earlier
		// contents.
		FileOutputStream out = c.openFileOutput(filename, Context.MODE_PRIVATE);
		copyFile(in, out);
	}
	
	public static void copyDbFile(Context c, InputStream in, String filename) throws Exception {
		File dbFile = c.getDatabasePath(filename);
		try {
			// The databases directory may not exist yet. If mkdirs fails here, the later
			// FileOutputStream throws instead.
			dbFile.getParentFile().mkdirs();
		} catch (Exception e) {
			Log.e(LOG_ID, "Caught exception: ", e);
		}
		FileOutputStream out = new FileOutputStream(c.getDatabasePath(filename));
		copyFile(in, out);
	}
		
	public static void copyFile(InputStream in, OutputStream out) throws Exception {
		// A read that returns 0 writes nothing and the loop continues.
		byte[] buffer = new byte[8192];
		int numRead = 0;
		// Reading stops when read returns -1, which for a ZipInputStream is the end of the current
		// entry, so the zip stays open for the next entry. Only the output is closed, also when a
		// read or write fails, and a failing close, which may lose the last buffered bytes, is
		// thrown.
		try {
			while( (numRead = in.read(buffer, 0, buffer.length)) > -1 ) {
				out.write(buffer, 0, numRead);
			}
		} finally {
			out.close();
		}
	}
}
