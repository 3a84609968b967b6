// Stand-in for the Facebook SDK (sign-in service), which cannot be had here: a dialog that failed.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
