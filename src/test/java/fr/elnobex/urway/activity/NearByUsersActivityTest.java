package fr.elnobex.urway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import fr.elnobex.urway.R;
import fr.elnobex.urway.Screens;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NearByUsersActivityTest {

	private BackendServer server;
	private JSONObject me;
	private JSONObject hugo;

	@Before
	public void usersOut() throws Exception {
		server = BackendServer.start();
		server.reset();
		me = Screens.userOut("1", "Léa", 48.8566, 2.3522, "now", "");
		// Hugo is 0.0045° of latitude north, about 500 m, and leaves at "07:05:00", shown as
		// "07h05".
		hugo = Screens.userOut("2", "Hugo", 48.8611, 2.3522, "07:05:00", "");
		// Chloé is 0.012° of longitude east: 0.012 × 111.2 km × cos 48.86° ≈ 878 m.
		Screens.userOut("3", "Chloé", 48.8566, 2.3642, "now", "Bastille");
		// Nina is about 0.443° north, roughly 49 km, so she must not be listed.
		Screens.userOut("4", "Nina", 49.3, 2.3522, "now", "");
		Screens.signedInAs(me);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsActiveUsersWithinTheRadius() throws Exception {
		NearByUsersActivity nearby = Robolectric.buildActivity(NearByUsersActivity.class).setup().visible().get();
		final ListView list = (ListView) nearby.findViewById(R.id.nearbyusersListView);
		// Two rows: Hugo and Chloé. Léa herself and Nina are left out, and Hugo's row comes before
		// Chloé's.
		Screens.waitFor(() -> list.getAdapter().getCount() == 2);

		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Hugo", text(first, R.id.name_tv));
		assertEquals("Je pars à 07h05", text(first, R.id.leaving_time_tv));
		assertEquals("500m", text(first, R.id.distance_tv));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Chloé", text(second, R.id.name_tv));
		assertEquals("Je pars maintenant", text(second, R.id.leaving_time_tv));
		assertEquals("Bastille", text(second, R.id.friends_count_tv));
		assertEquals("878m", text(second, R.id.distance_tv));
	}

	@Test
	public void messagesTabListsDiscussionsUnreadInRed() throws Exception {
		Screens.call("addMessage.php", "session", hugo.getString("session"), "id_user", me.getString("id_user"),
				"description", "Salut");
		final NearByUsersActivity nearby = Robolectric.buildActivity(NearByUsersActivity.class).setup().visible().get();
		// The unread count shows on the tab before it is opened.
		Screens.waitFor(() -> text(nearby.getWindow().getDecorView(), R.id.message_count_tv).equals("1"));
		nearby.findViewById(R.id.messagerie_tv).performClick();
		final ListView list = (ListView) nearby.findViewById(R.id.messageListView);
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);

		// Opened again while the discussion is shown, the tab keeps the list and its adapter in step.
		nearby.findViewById(R.id.messagerie_tv).performClick();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);

		TextView message = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message_tv);
		assertEquals("Salut", message.getText().toString());
		// Unread messages are drawn in red.
		assertEquals(Color.parseColor("#ff002a"), message.getCurrentTextColor());
		list.getAdapter().getView(0, null, list).performClick();
		Intent chat = Screens.nextStarted(nearby);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The only discussion on the reset server has id "1".
		assertEquals("1", chat.getStringExtra("discussionID"));
	}

	@Test
	public void closingCancelsTheSessionAndFinishesWithResult2() throws Exception {
		NearByUsersActivity nearby = Robolectric.buildActivity(NearByUsersActivity.class).setup().visible().get();
		nearby.findViewById(R.id.valider_btn).performClick();
		// The negative button is the one that ends the session here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// The server must first mark Léa inactive. One more idle second then lets the finish, with
		// result code 2, take place.
		Screens.waitFor(() -> server.user(me.getString("id_user")).get("active").equals("false"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(nearby.isFinishing());
		assertEquals(2, shadowOf(nearby).getResultCode());
	}
}
