/*
 * Wraps a platform TimePicker in an AlertDialog fragment. newInstance stores the listener, the
 * start time and the 12 or 24 hour mode, onCreateDialog builds the picker from them, and the OK
 * button reports the picked hour and minute.
 */
package fr.elnobex.urway.clocklibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import fr.elnobex.urway.R;

/**
 * A dialog to pick a time of day; OK hands the picked hour and minute to the listener, which
 * dismisses the dialog.
 */
public class RadialTimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hourOfDay;
	private int minute;
	private boolean is24HourMode;

	/**
	 * Values are kept in instance fields, not in fragment arguments. The listener must be set,
	 * since OK calls it without a null check.
	 */
	public static RadialTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourMode) {
		RadialTimePickerDialog dialog = new RadialTimePickerDialog();
		dialog.listener = listener;
		dialog.hourOfDay = hourOfDay;
		dialog.minute = minute;
		dialog.is24HourMode = is24HourMode;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final TimePicker picker = new TimePicker(getActivity());
		picker.setIs24HourView(is24HourMode);
		picker.setHour(hourOfDay);
		picker.setMinute(minute);
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Reading the picker at click time gives the hour in 0 to 23 whatever the
						// display mode. The dialog has no cancel button, so closing it any other
						// way reports nothing.
						listener.onTimeSet(RadialTimePickerDialog.this, picker.getHour(), picker.getMinute());
					}
				})
				.create();
	}
}
