/*
 * Decodes or re-encodes bitmaps with a power-of-two sample size from sampleSize, chosen so that
 * each side divided by it is at most MAX_SIDE.
 */
package com.jalnerix.proposalhenganad.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Scales images down for upload: neither side stays above MAX_SIDE pixels.
 */
public class BitmapUtil {
	private static final int MAX_SIDE = 1024;

	/**
	 * 按比例缩小读取图片，没有文件或不是图片时返回null
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels; a width or height of zero or
		// less means the file is missing or is not an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * 按同样的比例压缩图片
	 */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		byte[] bytes = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(image.getWidth(), image.getHeight());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	private static int sampleSize(int width, int height) {
		int sample = 1;
		// Example: for 3000 by 2000, 3000/2 = 1500 is still above 1024 but 3000/4 = 750 is not, so
		// the sample is 4; a 1024 by 800 image keeps 1.
		while (width / sample > MAX_SIDE || height / sample > MAX_SIDE) {
			sample *= 2;
		}
		return sample;
	}
}
