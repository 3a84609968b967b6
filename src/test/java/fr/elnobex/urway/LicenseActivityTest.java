/*
 * Checks in Robolectric that the terms screen refuses to go on until both check boxes are ticked,
 * showing a different alert for each missing box. Once both are ticked, it must open the home
 * screen and store the acceptance.
 */
package fr.elnobex.urway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import fr.elnobex.urway.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bothTermsMustBeTickedToGoHome() throws Exception {
		LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().visible().get();

		// With neither box ticked, the first alert asks for the first terms.
		license.findViewById(R.id.submit_tv).performClick();
		assertEquals(context.getString(R.string.select_terms), Screens.alertMessage());

		((CheckBox) license.findViewById(R.id.terms_checkbox)).setChecked(true);
		license.findViewById(R.id.submit_tv).performClick();
		// Ticking only the first box moves the complaint to the second terms.
		assertEquals(context.getString(R.string.select_terms1), Screens.alertMessage());

		((CheckBox) license.findViewById(R.id.terms_checkbox1)).setChecked(true);
		license.findViewById(R.id.submit_tv).performClick();
		assertEquals(HomeActivity.class.getName(), Screens.nextStarted(license).getComponent().getClassName());
		assertTrue(PreferenceManager.getAcceptTerms(context));
	}
}
