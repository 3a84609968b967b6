/*
 * Checks which screen SplashActivity opens under Robolectric, and what it does with push
 * registration. With no stored session it opens LoginActivity, and with a session but terms not
 * accepted it opens LicenseActivity. When a Facebook app package is installed, the outcome depends
 * on whether the stored Facebook id matches the profile given in the facebook.me system property.
 * Each test starts from a reset BackendServer and writes preferences before building the activity,
 * because setup() runs the lifecycle that reads them.
 */
package fr.elnobex.urway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import backend.BackendServer;

import com.google.android.gcm.GCMRegistrar;

import fr.elnobex.urway.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can read users back from the server, such as their FBID, session and regId.
	 */
	private BackendServer server;

	@Before
	public void startServer() throws Exception {
		// Started and then reset before every test, so no test sees users or sessions that another
		// test left behind.
		server = BackendServer.start();
		server.reset();
	}

	/**
	 * Runs SplashActivity through setup() and returns the class name of the first activity it
	 * starts; tests that need the activity itself build it themselves.
	 */
	private String screenAfterSplash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return Screens.nextStarted(splash).getComponent().getClassName();
	}

	@Test
	public void withoutSessionLeadsToLogin() throws Exception {
		assertEquals(LoginActivity.class.getName(), screenAfterSplash());
	}

	@Test
	public void withSessionAndTermsNotAcceptedLeadsToLicense() throws Exception {
		// A session without accepted terms still sends the user to the licence screen.
		PreferenceManager.setSessionID("session-1", context);
		assertEquals(LicenseActivity.class.getName(), screenAfterSplash());
	}

	/**
	 * Builds a device that reports an installed com.facebook.katana package, a Facebook profile
	 * whose id is "10", a session, accepted terms and the given stored Facebook id. Passing "10"
	 * means the same account; any other value means a different one.
	 */
	private SplashActivity splashWithFacebookApp(String storedFacebookId) throws Exception {
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		facebookApp.applicationInfo = new ApplicationInfo();
		facebookApp.applicationInfo.packageName = facebookApp.packageName;
		shadowOf(context.getPackageManager()).installPackage(facebookApp);
		// This profile carries every field; the unreadable-profile test replaces it only after
		// this helper returns and still expects LoginActivity.
		System.setProperty("facebook.me", "{\"id\":\"10\",\"first_name\":\"Léa\",\"last_name\":\"Martin\","
				+ "\"name\":\"Léa Martin\",\"email\":\"lea@mail.example\"}");
		PreferenceManager.setSessionID("session-1", context);
		PreferenceManager.setAcceptTerms(true, context);
		PreferenceManager.setFBUserId(storedFacebookId, context);
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void sameFacebookAccountGoesStraightHome() throws Exception {
		SplashActivity splash = splashWithFacebookApp("10");
		assertEquals(HomeActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void otherFacebookAccountSignsInOnTheServerThenOpensTermsAlone() throws Exception {
		// The stored id "9" differs from the profile's "10", so the activity has to sign in again
		// with the new profile.
		SplashActivity splash = splashWithFacebookApp("9");
		assertEquals(LicenseActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
		// Waits for the progress dialog to close, which marks the end of the sign-in, before
		// checking that nothing else was started.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only LicenseActivity is opened; HomeActivity is not started on top of it.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The server account now carries the profile's id, and the device keeps that account's
		// session in place of "session-1".
		assertEquals("10", server.user("1").get("FBID"));
		assertEquals(server.user("1").get("session"), PreferenceManager.getSessionID(context));
	}

	@Test
	public void unreadableFacebookProfileOrFailedRequestOpensLogin() throws Exception {
		SplashActivity splash = splashWithFacebookApp("9");
		// This profile has only an id and a first name, with no last name, name or email.
		System.setProperty("facebook.me", "{\"id\":\"10\",\"first_name\":\"Léa\"}");
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());

		splash = splashWithFacebookApp("9");
		// With no profile at all the request fails, and the result is again the login screen.
		System.clearProperty("facebook.me");
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void launchRegistersThePushIdOfTheStoredUserOnTheServer() throws Exception {
		// Creates the account on the server through login.php and takes id_user from the first
		// entry of its user array.
		JSONObject user = Screens.call("login.php", "FBID", "10", "firstname", "Léa").getJSONArray("user")
				.getJSONObject(0);
		PreferenceManager.setUserId(user.getString("id_user"), context);
		GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
		String regId = GCMRegistrar.getRegistrationId(context);

		// Only the side effects of the launch matter here, so the returned screen is ignored.
		screenAfterSplash();

		assertEquals(regId, server.user(user.getString("id_user")).get("regId"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(context));
	}

	@Test
	public void refusedPushRegistrationUnregistersTheDevice() throws Exception {
		// No user "99" exists on the freshly reset server, so the server turns the registration
		// down.
		PreferenceManager.setUserId("99", context);
		GCMRegistrar.register(context, CommonUtilities.SENDER_ID);

		screenAfterSplash();

		// After the refusal the stored registration id is empty, so the device is no longer
		// registered.
		assertEquals("", GCMRegistrar.getRegistrationId(context));
	}

	@Test
	public void pushMessageIsBroadcastToThisAppOnly() {
		// displayMessage broadcasts the text; the checks below confirm that the intent is limited
		// to this package and carries the text under EXTRA_MESSAGE.
		CommonUtilities.displayMessage(context, "Salut");
		// Takes the first recorded broadcast, which holds because nothing else broadcast earlier
		// in this test.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(context.getPackageName(), broadcast.getPackage());
		assertEquals("Salut", broadcast.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}
}
