/*
 * Clears downloaded script and resource files whenever the installed version code differs from the
 * one last stored through DBHelper.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;

public class FileCacheCleanHelper {

	public static void checkVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			DBHelper helper = new DBHelper(context);
			String oldVersionCode = helper.get("versionCode");
			String versionCode = String.valueOf(packageInfo.versionCode);
			// On a fresh install get returns "", which never equals a version number's text, so
			// the stored code is written and the cache cleared.
			if (oldVersionCode != null) {
				if (!oldVersionCode.equals(versionCode)) {
					helper.add("versionCode", versionCode);
					cleanCache(context);
				}
			} else {
				helper.add("versionCode", versionCode);
				cleanCache(context);
			}
			helper.close();
		} catch (Exception e) {
			Log.e("FileCacheCleanHelper", "exception", e);
		}
	}

	public static void cleanCache(Context context) {
		File file = context.getFilesDir();
		if (file.exists()) {
			String basePath = file.getPath();
			Log.e("FileCacheCleanHelper", "basePath::" + basePath);
			// Removes the src and res trees and both manifest files under the app's private files
			// directory; absent ones are skipped.
			deleteFile(new File(basePath + "/src/"));
			deleteFile(new File(basePath + "/res/"));
			deleteFile(new File(basePath + "/version.manifest"));
			deleteFile(new File(basePath + "/project.manifest"));
		}
	}

	/**
	 * Deletes children first because File.delete does not remove a non-empty directory.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				for (String path : file.list()) {
					deleteFile(new File(file.getAbsolutePath() + "/" + path));
				}
				file.delete();
			}
		}
	}
}
