package fr.elnobex.urway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.BackendServer;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start();
		server.reset();
	}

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
		PreferenceManager.setSessionID("session-1", context);
		assertEquals(LicenseActivity.class.getName(), screenAfterSplash());
	}

	@Test
	public void launchRegistersThePushIdOfTheStoredUserOnTheServer() throws Exception {
		JSONObject user = Screens.call("login.php", "FBID", "10", "firstname", "Léa").getJSONArray("user")
				.getJSONObject(0);
		PreferenceManager.setUserId(user.getString("id_user"), context);
		GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
		String regId = GCMRegistrar.getRegistrationId(context);

		screenAfterSplash();

		assertEquals(regId, server.user(user.getString("id_user")).get("regId"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(context));
	}

	@Test
	public void refusedPushRegistrationUnregistersTheDevice() throws Exception {
		PreferenceManager.setUserId("99", context);
		GCMRegistrar.register(context, CommonUtilities.SENDER_ID);

		screenAfterSplash();

		assertEquals("", GCMRegistrar.getRegistrationId(context));
	}
}
