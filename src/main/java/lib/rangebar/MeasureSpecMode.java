/*
 * Wraps the three View.MeasureSpec mode constants in an enum holding each raw int, letting getMode
 * map a packed measure spec back to its constant.
 */
package lib.rangebar;

import android.view.View;

public enum MeasureSpecMode {

    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(final int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    public static MeasureSpecMode getMode(final int measureSpec) {
        final int modeValue = View.MeasureSpec.getMode(measureSpec);
        for (final MeasureSpecMode mode : MeasureSpecMode.values()) {
            if (mode.getModeValue() == modeValue) {
                return mode;
            }
        }
        // Returns null when the extracted mode matches none of the three constants.
        return null;
    }

}
