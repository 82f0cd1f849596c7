/*
 * Touch events become an ordered list of distinct cells, which one listener follows as it grows. A
 * press clears the old pattern and starts a new one. Each down or move event may then add the cell
 * under the finger, and lifting the finger hands over the finished list. Drawing reads the same
 * list and the display mode. The listener can set that mode to Wrong, and the next press resets
 * it.
 */
package com.seldaro.securelockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3 by 3 grid of dots: a finger drawn over them makes a pattern.
 */
public class LockPatternView extends View {

	/**
	 * Built only by addCell, so row and column each run 0 to 2.
	 */
	public static class Cell {
		final int row;
		final int column;

		Cell(final int row, final int column) {
			this.row = row;
			this.column = column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	/**
	 * Marks the cells already in pattern, so a finger passing back over one adds nothing; it is
	 * cleared together with pattern.
	 */
	private final boolean[][] added = new boolean[3][3];
	private OnPatternListener listener;
	private DisplayMode mode = DisplayMode.Correct;
	private boolean stealth;
	private boolean tactile;

	public LockPatternView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(12);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(final OnPatternListener onPatternListener) {
		listener = onPatternListener;
	}

	public void setDisplayMode(final DisplayMode displayMode) {
		mode = displayMode;
		invalidate();
	}

	public void setInStealthMode(final boolean inStealthMode) {
		stealth = inStealthMode;
	}

	public void setTactileFeedbackEnabled(final boolean enabled) {
		tactile = enabled;
	}

	public void clearPattern() {
		pattern.clear();
		for (final boolean[] row : added) {
			Arrays.fill(row, false);
		}
		mode = DisplayMode.Correct;
		invalidate();
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// On a press the listener hears onPatternCleared, then onPatternStart, and then the
		// pressed point itself may become the first cell below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clearPattern();
			if (listener != null) {
				listener.onPatternStart();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (listener != null && !pattern.isEmpty()) {
				// The listener receives the view's own list rather than a copy, and the next press
				// empties it.
				listener.onPatternDetected(pattern);
			}
		} else {
			addCell(event.getX(), event.getY());
		}
		return true;
	}

	// adds the cell under the finger when it is near enough to the cell's centre and not yet in the pattern
	private void addCell(final float x, final float y) {
		final float w = getWidth() / 3f;
		final float h = getHeight() / 3f;
		final int column = (int) (x / w);
		final int row = (int) (y / h);
		// On a 300 by 300 view the cells are 100 square. A touch at (150, 60) maps to column 1,
		// row 0; it lies 10 from that centre, within the 33.3 limit, so it is added. A touch at
		// (190, 50) lies 40 away and is ignored. x < 0 is tested because the int cast truncates
		// -10 / 100 to column 0.
		if (x < 0 || y < 0 || column > 2 || row > 2 || added[row][column]
				|| Math.hypot(x - (column + 0.5f) * w, y - (row + 0.5f) * h) > Math.min(w, h) / 3) {
			return;
		}
		added[row][column] = true;
		pattern.add(new Cell(row, column));
		if (tactile) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (listener != null) {
			listener.onPatternCellAdded(pattern);
		}
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final float w = getWidth() / 3f;
		final float h = getHeight() / 3f;
		paint.setColor(mode == DisplayMode.Wrong ? Color.RED : Color.rgb(51, 181, 229));
		// In stealth mode the path is skipped entirely, leaving only the white dots.
		for (int i = 0; i < pattern.size() && !stealth; i++) {
			final Cell cell = pattern.get(i);
			canvas.drawCircle((cell.column + 0.5f) * w, (cell.row + 0.5f) * h, Math.min(w, h) / 4, paint);
			if (i > 0) {
				final Cell last = pattern.get(i - 1);
				canvas.drawLine((last.column + 0.5f) * w, (last.row + 0.5f) * h, (cell.column + 0.5f) * w,
						(cell.row + 0.5f) * h, paint);
			}
		}
		// The dots are drawn last, on top of the path, with a tenth of the shorter cell side as
		// radius, against a quarter for the path circles.
		paint.setColor(Color.WHITE);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				canvas.drawCircle((column + 0.5f) * w, (row + 0.5f) * h, Math.min(w, h) / 10, paint);
			}
		}
	}
}
