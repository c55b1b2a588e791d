/*
 * Empties the app's internal and external cache directories, recursing into subdirectories. The
 * two directories themselves are kept.
 */
package com.altetix.share.utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

	/** 清除本应用的缓存目录 */
	public static void cleanApplicationData(Context context) {
		deleteFilesIn(context.getCacheDir());
		deleteFilesIn(context.getExternalCacheDir());
	}

	private static void deleteFilesIn(File directory) {
		// The external cache directory can be null when there is no external storage. Plain files
		// also stop here, since only directories are walked.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (File item : directory.listFiles()) {
			// The contents are deleted first, because File.delete fails on a directory that is not
			// empty.
			deleteFilesIn(item);
			item.delete();
		}
	}
}
