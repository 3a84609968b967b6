package fr.elnobex.urway;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;


import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the backend stand-in, then the manifest's launcher activity; prints
 * the screen that the launch leads to. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is taken from the manifest, so renaming the splash needs no change
		// here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName());
		Intent next = Screens.nextStarted(splash);
		// The next screen is built from the intent the splash started and made visible, so its
		// layout is inflated before the view lookup.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().visible().get();
		// A launch that reaches a screen without this view fails here with a NullPointerException.
		android.widget.TextView button = (android.widget.TextView) screen.findViewById(R.id.facebook_connection);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + ", showing \""
				+ button.getText() + "\"");
	}
}
