/*
 * Converts a Bitmap to Base64 text through JPEG compression, and decodes such text back into a
 * Bitmap.
 */
package com.renmedor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片与Base64字符串互转
 */
public class imageHelp {

	public static String bitmaptoString(Bitmap bitmap, int quality) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// quality goes straight to JPEG compression, so it follows that API's 0 to 100 range;
		// lower values give shorter strings.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap stringtoBitmap(String string) {
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
