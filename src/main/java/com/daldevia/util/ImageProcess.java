package com.daldevia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Image processing for the people page.
 */
public class ImageProcess {

	/**
	 * Makes the round head photo: the picture is scaled to a square of the given size and cut to
	 * the circle inside it.
	 * 
	 * @param bitmap
	 *            the picture
	 * @param size
	 *            side of the photo in pixels
	 * @return a new size x size bitmap, transparent outside the circle
	 */
	public static Bitmap getPhotoBitmap(Bitmap bitmap, float size) {
		// Rounded, so a fractional size such as 72.5 gives a 73-pixel side.
		int side = Math.round(size);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// src is the whole picture, so a picture that is not square is stretched into the square,
		// not cropped.
		final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Rect dst = new Rect(0, 0, side, side);

		// Clear to transparent so that everything outside the oval stays see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		// SRC_IN keeps the picture only where the oval was drawn. The oval must therefore be drawn
		// first, or nothing is kept.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
