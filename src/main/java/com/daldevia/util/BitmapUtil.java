package com.daldevia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks photos for display and upload.
 */
public class BitmapUtil {

	/** Photos are read at about this size or a little larger (portrait phone screen). */
	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	/** JPEG quality of an uploaded photo. */
	private static final int UPLOAD_QUALITY = 40;

	/**
	 * Reads a photo file at a reduced size: the file is sampled down by a power of two until
	 * neither side is more than twice the 480x800 target, so a camera picture does not fill the
	 * memory.
	 * 
	 * @param filePath
	 *            path of the image file
	 * @return the bitmap, or null when the file cannot be decoded
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		while (height / (inSampleSize * 2) >= reqHeight
				|| width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Encodes a bitmap as JPEG text in Base64, the form the appeal report uploads its photos in.
	 * 
	 * @param bitmap
	 * @return the Base64 text of the JPEG data
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}
}
