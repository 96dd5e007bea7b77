/*
 * Helpers for emptying the app's caches and for turning bitmaps into JPEG files or Base64 text,
 * always at quality 100.
 */
package com.jalnerix.proposalhenganad.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOperationUtil {

	/**
	 * 清除应用的内部和外部缓存
	 */
	public static void clearAllCache(Context context) {
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
	}

	private static void deleteChildren(File dir) {
		// A plain file, a null directory or an unreadable one gives null children and ends the
		// recursion; each directory is emptied before its own delete, because delete fails on a
		// non-empty directory.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteChildren(child);
			child.delete();
		}
	}

	/**
	 * 把图片以JPEG保存到path
	 */
	public static void saveImgByPath(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片的JPEG字节转为Base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// NO_WRAP keeps the whole result on one line, with no line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
