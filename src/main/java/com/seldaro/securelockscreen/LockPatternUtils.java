/*
 * Turns a drawn pattern into the hex digest that InsertPatternActivity stores under "pass".
 */
package com.seldaro.securelockscreen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

	/**
	 * The SHA-1 of the pattern's cells (row * 3 + column each, in order), as hex text.
	 */
	public static String patternToSha1(final List<LockPatternView.Cell> pattern) {
		final byte[] cells = new byte[pattern.size()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = (byte) (pattern.get(i).row * 3 + pattern.get(i).column);
		}
		try {
			final StringBuilder hex = new StringBuilder();
			for (final byte b : MessageDigest.getInstance("SHA-1").digest(cells)) {
				// %02x prints each byte as two lowercase digits even when it is negative (-1 gives
				// "ff"), so the 20-byte digest always yields 40 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
