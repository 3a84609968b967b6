package fr.elnobex.urway.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fr.elnobex.urway.R;

/**
 * Alerts shared by the screens: a titled message with one OK button.
 */
public class CommonMethods {

	public static void showAlert(Context context, String message) {
		alert(context, message, null);
	}

	/**
	 * The OK button also closes the screen that shows the alert.
	 */
	public static void showAlertAndFinish(final Context context, String message) {
		// The context must be an Activity, or the cast fails when OK is pressed.
		alert(context, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((Activity) context).finish();
			}
		});
	}

	/**
	 * With an OK action, back and outside touches cannot cancel the alert, so the action always
	 * runs. A plain alert can be dismissed either way.
	 */
	private static void alert(Context context, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(message)
				.setCancelable(onOk == null)
				.setPositiveButton(context.getString(R.string.ok), onOk)
				.show();
	}
}
