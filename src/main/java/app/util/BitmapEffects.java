package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Effects for photos and thumbnails. Each returns a new bitmap and leaves the given one as it is;
 * a null bitmap gives null.
 */
public class BitmapEffects {

	private BitmapEffects() {
	}

	/**
	 * The bitmap with its corners rounded to the given radius in pixels.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return result;
	}

	/**
	 * The thumbnail effect: corners rounded to the given radius, as roundCorners.
	 */
	public static Bitmap applyEffect(Bitmap bitmap, int radius) {
		return roundCorners(bitmap, radius);
	}

	public static Bitmap transform(Bitmap bitmap, int radius) {
		return applyEffect(bitmap, radius);
	}

	/**
	 * The bitmap blurred by a box blur of the given radius in pixels, run over rows and columns.
	 */
	public static Bitmap blur(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		if (radius > 0) {
			int[] temp = new int[pixels.length];
			boxBlur(pixels, temp, width, height, radius, 1, width);
			boxBlur(temp, pixels, height, width, radius, width, 1);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Averages each pixel with its neighbours within the radius along one direction. A line runs
	 * over length pixels spaced step apart; lines start lineStep apart.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				int from = Math.max(0, i - radius);
				int to = Math.min(length - 1, i + radius);
				for (int j = from; j <= to; j++) {
					int c = in[start + j * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					count++;
				}
				out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
