/*
 * Tests OtherProfileActivity, both reached from the nearby list and opened directly. The first
 * test seeds two users about 500 m apart who share two friends, opens Hugo from
 * NearByUsersActivity, checks the header text and toggles the favourite star twice while counting
 * favourites on the server. It then contacts Hugo. The second test signs Léa in again after the
 * profile has loaded; the favourite request then fails with "Invalid session", and the star must
 * stay as it was.
 */
package fr.elnobex.urway.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import fr.elnobex.urway.R;
import fr.elnobex.urway.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherProfileActivityTest {

	private static String text(OtherProfileActivity profile, int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the entries in the user array that getFavorites.php returns for this session.
	 */
	private static int favorites(JSONObject me) throws Exception {
		return Screens.call("getFavorites.php", "session", me.getString("session")).getJSONArray("user").length();
	}

	@Test
	public void showsANearbyUserAndTogglesFavouriteThenContacts() throws Exception {
		BackendServer server = BackendServer.start();
		server.reset();
		final JSONObject me = Screens.userOut("1", "Léa", 48.8566, 2.3522, "now", "");
		JSONObject hugo = Screens.userOut("2", "Hugo", 48.8611, 2.3522, "now", "");
		// Facebook ids "1" and "2" are each befriended with "5" and "6", which gives two friends
		// in common.
		server.befriend("1", "5");
		server.befriend("2", "5");
		server.befriend("1", "6");
		server.befriend("2", "6");
		Screens.signedInAs(me);
		NearByUsersActivity nearby = Robolectric.buildActivity(NearByUsersActivity.class).setup().visible().get();
		final ListView list = (ListView) nearby.findViewById(R.id.nearbyusersListView);
		// Hugo is the only nearby user, so the first row is his.
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).performClick();

		final OtherProfileActivity profile = Robolectric.buildActivity(OtherProfileActivity.class,
				Screens.nextStarted(nearby)).setup().visible().get();
		Screens.waitFor(() -> profile.findViewById(R.id.whole_layout).getVisibility() == View.VISIBLE);
		assertEquals("Hugo", text(profile, R.id.name_tv));
		// The header joins the age with the count of shared friends, here "2 amis en commun".
		assertEquals(hugo.getString("age") + " ans - 2 amis en commun", text(profile, R.id.friends_common_tv));
		assertEquals("sober, car", text(profile, R.id.user_sticker_tv));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.fav_inactive).getVisibility());

		// After each click the test waits for the other star to appear, then checks the server's
		// favourite count: 1 after adding and 0 after removing.
		profile.findViewById(R.id.fav_inactive).performClick();
		Screens.waitFor(() -> profile.findViewById(R.id.fav_active).getVisibility() == View.VISIBLE);
		assertEquals(1, favorites(me));
		profile.findViewById(R.id.fav_active).performClick();
		Screens.waitFor(() -> profile.findViewById(R.id.fav_inactive).getVisibility() == View.VISIBLE);
		assertEquals(0, favorites(me));

		// The contact action is labelled with the user's name from the intent.
		Screens.tap(profile.findViewById(R.id.whole_layout), "Contacter Hugo");
		Intent chat = Screens.nextStarted(profile);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(hugo.getString("id_user"), chat.getStringExtra("userId"));
	}

	@Test
	public void refusedFavouriteLeavesTheStarAsItWas() throws Exception {
		BackendServer.start().reset();
		JSONObject me = Screens.userOut("1", "Léa", 48.8566, 2.3522, "now", "");
		JSONObject hugo = Screens.userOut("2", "Hugo", 48.8611, 2.3522, "now", "");
		Screens.signedInAs(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class)
				.putExtra("userId", hugo.getString("id_user")).putExtra("name", "Hugo");
		final OtherProfileActivity profile = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup()
				.visible().get();
		Screens.waitFor(() -> profile.findViewById(R.id.whole_layout).getVisibility() == View.VISIBLE);

		// Signing in again after the profile loaded leads to the favourite request below being
		// refused with "Invalid session".
		Screens.signIn("1", "Léa");
		profile.findViewById(R.id.fav_inactive).performClick();
		assertEquals("Invalid session", Screens.alertMessage());
		// After the refusal the inactive star is still shown and the active one stays hidden.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.fav_inactive).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.fav_active).getVisibility());
	}
}
