// Stand-in for the Facebook SDK (sign-in service), which cannot be had here: an error it reports.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
