/*
 * Draws ten evenly spaced ticks on a line with one or two pins, and moves the pins on touch. tickX
 * maps an index to a position inside a margin equal to the pin radius, onTouchEvent snaps a touch
 * to the nearest tick and picks the pin to move, and onDraw paints from the two index fields.
 * Reported values are the indexes plus one, so they run from 1 to 10.
 */
package lib.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of ticks with two pins that snap to the ticks. With the range disabled only
 * the right pin is shown and moved. The listener gets the pin indexes each time a pin moves.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
				String rightPinValue, boolean isChange);
	}

	private static final int TICK_COUNT = 10;
	private static final int TICK_START = 1;
	private static final float DEFAULT_HEIGHT_DP = 48;
	/**
	 * The pin radius doubles as the side margin, so a pin on the first or last tick is not cut
	 * off.
	 */
	private static final float PIN_RADIUS_DP = 10;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private boolean isRangeBar = true;
	private int leftIndex = 0;
	private int rightIndex = 0;
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		barPaint.setColor(Color.LTGRAY);
		barPaint.setStrokeWidth(2 * density);
		pinPaint.setColor(Color.rgb(0xfe, 0x3e, 0x6d));
	}

	/**
	 * Turning the range off puts the left index back to 0, so a hidden left pin can never hold the
	 * right pin above 0.
	 */
	public void setRangeBarEnabled(boolean isRangeBar) {
		this.isRangeBar = isRangeBar;
		if (!isRangeBar) {
			leftIndex = 0;
		}
		invalidate();
	}

	public void setBarWeight(float barWeight) {
		barPaint.setStrokeWidth(barWeight);
		invalidate();
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int wanted = (int) (DEFAULT_HEIGHT_DP * density);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		MeasureSpecMode heightMode = MeasureSpecMode.getMode(heightMeasureSpec);
		// AT_MOST caps the wanted 48 dp at the limit, EXACTLY keeps the given height, and any
		// other mode takes 48 dp. For example, at density 2 an AT_MOST limit of 80 gives 80, while
		// UNSPECIFIED gives 96.
		if (heightMode == MeasureSpecMode.AT_MOST) {
			height = Math.min(wanted, height);
		} else if (heightMode != MeasureSpecMode.EXACTLY) {
			height = wanted;
		}
		if (MeasureSpecMode.getMode(widthMeasureSpec) == MeasureSpecMode.UNSPECIFIED) {
			width = (int) (250 * density);
		}
		setMeasuredDimension(width, height);
	}

	private float margin() {
		return PIN_RADIUS_DP * density;
	}

	private float tickX(int index) {
		// For example, with width 500 and density 2 the margin is 20 and the spacing is 460 / 9,
		// about 51.1, so tick 0 sits at 20 and tick 9 at 480.
		return margin() + index * (getWidth() - 2 * margin()) / (TICK_COUNT - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(tickX(0), y, tickX(TICK_COUNT - 1), y, barPaint);
		for (int i = 0; i < TICK_COUNT; i++) {
			// Tick dots use the bar stroke width as their radius, so setBarWeight also resizes
			// them.
			canvas.drawCircle(tickX(i), y, barPaint.getStrokeWidth(), barPaint);
		}
		if (isRangeBar) {
			canvas.drawCircle(tickX(leftIndex), y, margin(), pinPaint);
		}
		canvas.drawCircle(tickX(rightIndex), y, margin(), pinPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// Keeps a scrolling parent from taking over the drag until the finger lifts.
			getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
			float step = (getWidth() - 2 * margin()) / (TICK_COUNT - 1);
			// Rounds to the nearest tick and clamps the result to 0 to 9. With the numbers above,
			// x = 100 gives 80 / 51.1, about 1.6, so tick 2.
			int index = Math.max(0, Math.min(TICK_COUNT - 1, Math.round((event.getX() - margin()) / step)));
			int left = leftIndex;
			int right = rightIndex;
			// The nearer pin moves, and a tie goes to the right pin. Right is never set below
			// left, and left can only move to an index nearer to it than to the right pin, so left
			// never passes right.
			if (isRangeBar && Math.abs(index - leftIndex) < Math.abs(index - rightIndex)) {
				left = index;
			} else {
				right = Math.max(index, left);
			}
			boolean isChange = left != leftIndex || right != rightIndex;
			leftIndex = left;
			rightIndex = right;
			if (isChange) {
				invalidate();
			}
			// Lifting the finger reports even when nothing changed, with isChange false, so a
			// listener sees the end of each gesture.
			if (listener != null && (isChange || action == MotionEvent.ACTION_UP)) {
				listener.onRangeChangeListener(this, leftIndex, rightIndex, String.valueOf(TICK_START + leftIndex),
						String.valueOf(TICK_START + rightIndex), isChange);
			}
			return true;
		}
		// Other actions, such as cancel, go to View's default handling.
		return super.onTouchEvent(event);
	}
}
