/*
 * Checks that HomeActivity's my-profile menu item opens MyProfileActivity, and that the profile
 * shows the first name and age stored with PreferenceManager.
 */
package fr.elnobex.urway.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

	@Test
	public void homeMenuShowsTheStoredProfile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both values are stored before any activity is built, so the profile reads them when it
		// starts.
		PreferenceManager.setFirstName("Léa", context);
		PreferenceManager.setAge("31", context);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		// Builds the menu before clicking one of its items.
		home.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(home).clickMenuItem(R.id.menu_my_profile);
		Intent intent = Screens.nextStarted(home);
		assertEquals(MyProfileActivity.class.getName(), intent.getComponent().getClassName());

		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().visible().get();
		assertEquals("Léa", ((TextView) profile.findViewById(R.id.name_tv)).getText().toString());
		// The stored age "31" is shown as "31 ans".
		assertEquals("31 ans", ((TextView) profile.findViewById(R.id.friends_common_tv)).getText().toString());
	}
}
