package com.seldaro.securelockscreen;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur for the background behind the lock page.
 */
public class Blur {

	public static Bitmap fastblur(final Context context, final Bitmap sentBitmap, final int radius) {
		// Works on a mutable ARGB_8888 copy, so the caller's bitmap is left as it was.
		final Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Rows first (n = w, step 1), then columns (n = h, step w); the two one-way passes
		// together give a box blur.
		blur(pix, w, h, 1, w, radius);
		blur(pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// averages each of the runs (n pixels, step apart; runs start stride apart) over radius pixels on either side
	private static void blur(final int[] pix, final int n, final int runs, final int step, final int stride,
			final int radius) {
		final int[] line = new int[n];
		for (int run = 0; run < runs; run++) {
			for (int i = 0; i < n; i++) {
				line[i] = pix[run * stride + i * step];
				// Zeroed because each channel is ORed back in separately below.
				pix[run * stride + i * step] = 0;
			}
			for (int shift = 0; shift < 32; shift += 8) {
				int sum = 0;
				int count = 0;
				// Sliding window over [i - radius, i + radius], clipped at the ends, where count
				// shrinks: radius 2 at i = 0 averages 3 pixels.
				for (int i = -radius; i < n; i++) {
					if (i + radius < n) {
						sum += (line[i + radius] >>> shift) & 0xff;
						count++;
					}
					if (i - radius - 1 >= 0) {
						sum -= (line[i - radius - 1] >>> shift) & 0xff;
						count--;
					}
					if (i >= 0) {
						pix[run * stride + i * step] |= (sum / count) << shift;
					}
				}
			}
		}
	}
}
