// Stand-in for the Facebook SDK (sign-in service), which cannot be had here. A request for "me"
// answers, on a background thread, the profile JSON held in the system property facebook.me.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String profile = System.getProperty("facebook." + graphPath);
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("no valid session"), null);
				} else if (profile == null) {
					listener.onFacebookError(new FacebookError("no answer for " + graphPath), null);
				} else {
					listener.onComplete(profile, null);
				}
			}
		}.start();
	}
}
