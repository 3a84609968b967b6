/*
 * Tests FavouriteUsersActivity against a reset BackendServer, with Léa signed in. Favourites and
 * their messages are written to the server before the activity is built, so its first load already
 * sees them. Tests wait on the messageListView adapter's count and read rows from it. The
 * refresh-chain test instead uses Screens.runBackgroundTasksAtOnce and counts fetches while moving
 * the main looper's clock across pause and resume.
 */
package fr.elnobex.urway.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import fr.elnobex.urway.R;
import fr.elnobex.urway.Screens;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouriteUsersActivityTest {

	private JSONObject me;

	@Before
	public void signIn() throws Exception {
		BackendServer.start().reset();
		me = Screens.userOut("1", "Léa", 48.8566, 2.3522, "now", "");
		Screens.signedInAs(me);
	}

	/**
	 * Creates a user at 48.8611, 2.3522, which is 0.0045 degrees of latitude, about 500 m, north
	 * of Léa, then adds that user to Léa's favourites with her session.
	 */
	private JSONObject favourite(String fbid, String firstname) throws Exception {
		JSONObject user = Screens.userOut(fbid, firstname, 48.8611, 2.3522, "now", "");
		Screens.call("addFavorite.php", "session", me.getString("session"), "id_user", user.getString("id_user"));
		return user;
	}

	@Test
	public void listsFavouritesWithTheirUnreadCountAndOpensTheirChat() throws Exception {
		JSONObject hugo = favourite("2", "Hugo");
		for (String message : new String[] { "Salut", "Tu es où ?" }) {
			Screens.call("addMessage.php", "session", hugo.getString("session"), "id_user", me.getString("id_user"),
					"description", message);
		}
		final FavouriteUsersActivity favourites = Robolectric.buildActivity(FavouriteUsersActivity.class).setup()
				.visible().get();
		final ListView list = (ListView) favourites.findViewById(R.id.messageListView);
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hugo", ((TextView) row.findViewById(R.id.user_name_tv)).getText().toString());
		// Two messages from Hugo give an unread count of "2".
		assertEquals("2", ((TextView) row.findViewById(R.id.count_message)).getText().toString());
		// The 0.0045-degree latitude gap between the two users is shown as "500m".
		assertEquals("500m", ((TextView) row.findViewById(R.id.distance_tv)).getText().toString());
		// Tapping the row opens the chat with that favourite's id.
		row.performClick();
		Intent chat = Screens.nextStarted(favourites);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(hugo.getString("id_user"), chat.getStringExtra("userId"));
	}

	@Test
	public void refreshShowsANewFavouriteWithoutChangingTheListBehindItsBack() throws Exception {
		favourite("2", "Hugo");
		FavouriteUsersActivity favourites = Robolectric.buildActivity(FavouriteUsersActivity.class).setup()
				.visible().get();
		final ListView list = (ListView) favourites.findViewById(R.id.messageListView);
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);

		// Chloé is added after the first load, so only a later refresh can show her.
		favourite("3", "Chloé");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		Thread.sleep(1000);
		// The counts match only if the refresh did not change the adapter's data without notifying
		// the list.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		Screens.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void returningWithinARefreshStartsNoSecondRefreshChain() throws Exception {
		// Background tasks now run as soon as they are submitted, and the returned counter records
		// each fetch.
		AtomicInteger fetches = Screens.runBackgroundTasksAtOnce();
		ActivityController<FavouriteUsersActivity> favourites = Robolectric
				.buildActivity(FavouriteUsersActivity.class).setup().visible();
		// Running the pending work performs the first fetch.
		shadowOf(Looper.getMainLooper()).idle();
		favourites.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Resuming 2 seconds after the pause, still within one refresh step, starts no new fetch,
		// so the count stays at 1.
		favourites.resume();
		assertEquals(1, fetches.get());
		// Seven more seconds, nine in total, let the original chain fetch once more. A second
		// chain started on resume would have fetched at once and failed the earlier check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(2, fetches.get());
	}

	@Test
	public void noFavouriteShowsTheNoDataText() throws Exception {
		final FavouriteUsersActivity favourites = Robolectric.buildActivity(FavouriteUsersActivity.class).setup()
				.visible().get();
		// With no favourites, the no-data text is shown instead of rows.
		Screens.waitFor(() -> favourites.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
	}
}
