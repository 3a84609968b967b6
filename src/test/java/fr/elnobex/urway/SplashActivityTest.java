package fr.elnobex.urway;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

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
}
