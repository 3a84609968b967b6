/*
 * Drives the login screen in Robolectric against a local backend that is started and reset before
 * each test, with a system property holding a Facebook-style profile. The tests cover a first and
 * a repeated login, a refused login, no network, a failed profile read and the location service
 * callbacks. They check the user the server stored, the stored preferences, the next screen and
 * the alert shown.
 */
package fr.elnobex.urway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import backend.BackendServer;

import com.google.android.gms.common.ConnectionResult;

import fr.elnobex.urway.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start();
		// Resetting clears earlier users, so the first login in a test gets user id 1.
		server.reset();
		// Each test starts from this profile; some tests replace or clear it.
		System.setProperty("facebook.me", "{\"id\":\"10\",\"first_name\":\"Léa\",\"last_name\":\"Martin\","
				+ "\"name\":\"Léa Martin\",\"email\":\"lea@mail.example\",\"birthday\":\"07/14/1995\"}");
	}

	private String screenAfterFacebookLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.facebook_connection).performClick();
		return Screens.nextStarted(login).getComponent().getClassName();
	}

	@Test
	public void newUserGoesToTermsAndReturningUserHome() throws Exception {
		Screens.locate(48.8566, 2.3522);
		assertEquals(LicenseActivity.class.getName(), screenAfterFacebookLogin());
		assertEquals("Léa", server.user("1").get("firstname"));
		// The birthday arrives month first and is stored year first: 07/14/1995 becomes
		// 1995/07/14.
		assertEquals("1995/07/14", server.user("1").get("dob"));
		assertEquals("48.8566", server.user("1").get("latitude"));
		// The session the server created is the one the app keeps.
		assertEquals(server.user("1").get("session"), PreferenceManager.getSessionID(context));

		// Logging in again with the same profile skips the terms screen.
		assertEquals(HomeActivity.class.getName(), screenAfterFacebookLogin());
		assertEquals(true, PreferenceManager.getAcceptTerms(context));
	}

	@Test
	public void refusedLoginShowsTheServerMessage() throws Exception {
		// An empty id makes the server refuse the login, and the alert shows the server's own
		// message.
		System.setProperty("facebook.me", "{\"id\":\"\",\"first_name\":\"Léa\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.facebook_connection).performClick();
		assertEquals("Facebook id missing", Screens.alertMessage());
	}

	@Test
	public void offlineShowsNoInternet() throws Exception {
		// Clearing the active network makes ConnectivityManager return no network info.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.facebook_connection).performClick();
		assertEquals(context.getString(R.string.no_internet), Screens.alertMessage());
	}

	@Test
	public void failedProfileRequestClosesTheProgressAndTellsSo() throws Exception {
		// Without the property, no profile can be read.
		System.clearProperty("facebook.me");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		login.findViewById(R.id.facebook_connection).performClick();
		assertEquals(context.getString(R.string.facebook_error), Screens.alertMessage());
		// No progress dialog may be left showing after the failure.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void locationServiceThatCannotConnectIsOnlyLogged() {
		// The activity is only created, not shown; the two callbacks must just return without
		// throwing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
		login.onConnectionFailed(new ConnectionResult());
		login.onConnectionSuspended(1);
	}
}
