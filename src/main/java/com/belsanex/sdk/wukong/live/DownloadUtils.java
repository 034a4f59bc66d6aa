/*
 * Static helpers for the downloader: they map a URL and an optional file name to a fixed path on
 * external storage, check, delete and MD5-verify that file, launch the system installer, and look
 * up installed packages. Every helper catches its own exceptions and returns an empty string or
 * false instead of throwing, so callers test return values rather than catching.
 */
package com.belsanex.sdk.wukong.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;
import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUtils {

	public static String getApkPath(String downloadUrl, String filename) {
		// 保存到 ${SD_PATH}/360gamecentersdk/download/ 下；未给文件名时以URL的md5加 .apk 命名
		String result = "";
		// An empty URL returns before any directory is created.
		if (TextUtils.isEmpty(downloadUrl)) {
			return result;
		}

		try {
			StringBuilder builder = new StringBuilder();

			builder.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			builder.append(File.separator);
			builder.append("360gamecentersdk").append(File.separator);
			builder.append("download");
			builder.append(File.separator);
			// Creating the directory here lets callers write to the returned path directly.
			File dir = new File(builder.toString());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (TextUtils.isEmpty(filename)) {
				String mdUrl = Md5Utils.md5(downloadUrl);
				builder.append(mdUrl).append(".apk");
			} else {
				builder.append(filename);
			}
			// If an exception is thrown earlier, result stays empty; isApkExists then sees a file
			// that does not exist.
			result = builder.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Sends ACTION_VIEW with the APK MIME type, which hands the URI to the system installer.
	 * NEW_TASK is required because the context may not be an Activity. Returns false for null
	 * input or when startActivity throws.
	 */
	public static boolean installApk(Context context, Uri uri) {
		boolean result = false;
		if (context == null || uri == null) {
			return result;
		}
		try {
			Map<String, String> other = new HashMap<String, String>();
			other.put("downloadpath", uri.toString());
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Walks every installed package and compares names ignoring case; a null context, an empty
	 * name or any failure gives false.
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		boolean isInstalled = false;

		if (context == null || TextUtils.isEmpty(packageName)) {
			return isInstalled;
		}

		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> apps = pm.getInstalledPackages(0);

			for (int i = 0; i < apps.size(); i++) {
				PackageInfo packageInfo = apps.get(i);

				if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
					isInstalled = true;
					break;
				}
			}
		} catch (Exception e) {
		}

		return isInstalled;
	}
	
	/**
	 * Also requires an installed versionCode of at least version; for example, installed 12 with
	 * required 10 gives true, and required 13 gives false.
	 */
	public static boolean isPackageInstalledWithVersion(Context context,
			String packageName,int version) {
		boolean isInstalled = false;

		if (context == null || TextUtils.isEmpty(packageName)) {
			return isInstalled;
		}

		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> apps = pm.getInstalledPackages(0);

			for (int i = 0; i < apps.size(); i++) {
				PackageInfo packageInfo = apps.get(i);

				if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
					int v2 = packageInfo.versionCode;
					LiveLog.logWithTag("jw", "v1:"+version+",v2:"+v2);
					if(v2 >= version){
						isInstalled = true;	
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		return isInstalled;
	}

	/**
	 * Same as installApk after turning the path into a file URI; an empty path gives false.
	 */
	public static boolean installApkFromPath(Context context, String path) {
		boolean result = false;
		if (context == null || TextUtils.isEmpty(path)) {
			return result;
		}
		try {
			Uri uri = Uri.fromFile(new File(path));
			Map<String, String> other = new HashMap<String, String>();
			other.put("downloadpath", uri.toString());

			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Checks the path getApkPath builds, so it needs the same url and fileName that were used for
	 * the download.
	 */
	public static boolean isApkExists(String url, String fileName) {

		boolean isExists = false;
		if (TextUtils.isEmpty(url)) {
			return isExists;
		}
		try {
			isExists = new File(getApkPath(url, fileName)).exists();
		} catch (Exception e) {
			isExists = false;
			return isExists;
		}
		return isExists;

	}
	
	/**
	 * True when the file is gone afterwards: a missing file counts as deleted, otherwise it
	 * returns the File.delete result; an empty URL or an exception gives false.
	 */
	public static boolean deleteApk(String url,String fileName) {
		
		boolean isDelete = false;
		
		if (TextUtils.isEmpty(url)) {
			return isDelete;
		}
		
		try {
			boolean isExists = isApkExists(url,fileName);
			if (isExists) {
				String path = getApkPath(url, fileName);
				File f = new File(path);
				isDelete = f.delete();
			} else {
				isDelete = true;
			}
		} catch (Exception e) {
			isDelete = false;
		} 
		
		return isDelete;
	}
	
	/**
	 * Reads the whole file into memory and compares its MD5 with the expected digest, ignoring
	 * case. Empty arguments, a missing file or a read error return false, and the stream is closed
	 * in every case.
	 */
	public static boolean checkApkMd5(String file,String md5){
		LiveLog.logWithTag("jw", "file:"+file+",md5:"+md5);
		if(TextUtils.isEmpty(file) || TextUtils.isEmpty(md5)){
			return false;
		}
		
		boolean flag;
		flag = false;
		FileInputStream fin = null;
		try {
			File f = new File(file);
			if (!f.exists()) {
				return flag;
			}

			fin = new FileInputStream(file);
			byte[] buffer = StreamUtils.readBytes(fin);
			String filemd5 = Md5Utils.md5(buffer);
			
			LiveLog.log("md5:"+md5+",filemd5:"+filemd5);

			if(md5.equalsIgnoreCase(filemd5)){
				return true;
			}
		}catch (Throwable e) {
			LiveLog.logWithTag("jw", "check error:"+LOG.getStackString(e));
		} finally {
			StreamUtils.closeQuietly(fin);
		}

		return flag;
	}

}
