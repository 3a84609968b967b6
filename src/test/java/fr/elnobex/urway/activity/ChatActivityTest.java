/*
 * Drives ChatActivity between two server users, with Léa signed in on the device and Hugo as the
 * contact. Setup opens the chat with the "contact" origin, Hugo's id and his name, then waits for
 * whole_layout to become visible, which marks the end of the first load. Tests send through the
 * message field and the send control and read rows from the list's adapter. Hugo's replies and
 * actions are written straight to the server with his session through Screens.call. Refreshes
 * happen as the main looper's clock is advanced, so the assertions depend on the 8- and 9-second
 * steps used here.
 */
package fr.elnobex.urway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private JSONObject me;
	private JSONObject hugo;
	/**
	 * Kept so tests can pause and resume the activity.
	 */
	private ActivityController<ChatActivity> controller;
	private ChatActivity chat;
	private ListView list;

	@Before
	public void openChatWithHugo() throws Exception {
		BackendServer.start().reset();
		me = Screens.userOut("1", "Léa", 48.8566, 2.3522, "now", "");
		hugo = Screens.userOut("2", "Hugo", 48.8611, 2.3522, "now", "");
		// Léa's credentials are stored before the activity is built, so the chat runs as her.
		Screens.signedInAs(me);
		Intent intent = new Intent(context, ChatActivity.class).putExtra("from", "contact")
				.putExtra("userId", hugo.getString("id_user")).putExtra("name", "Hugo");
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible();
		chat = controller.get();
		list = (ListView) chat.findViewById(R.id.chatListView);
		Screens.waitFor(() -> chat.findViewById(R.id.whole_layout).getVisibility() == View.VISIBLE);
	}

	/**
	 * Fills the message field, then taps the control labelled with the send string inside
	 * whole_layout.
	 */
	private void send(String message) {
		((EditText) chat.findViewById(R.id.message_ediText)).setText(message);
		Screens.tap(chat.findViewById(R.id.whole_layout), context.getString(R.string.send));
	}

	/**
	 * Builds a new row view on every call with no recycled view, so it always shows the adapter's
	 * current data.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void sentMessageIsOnMySideAndTheReplyOnTheirs() throws Exception {
		send("Salut");
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.my_layout).getVisibility());
		assertEquals("Salut", ((TextView) row(0).findViewById(R.id.my_chat_tv)).getText().toString());
		// Reads the conversation from Hugo's side to confirm the server stored the message.
		assertEquals("Salut", Screens.call("getChatMessages.php", "session", hugo.getString("session"), "id_user",
				me.getString("id_user")).getJSONObject("discussions").getJSONArray("message").getJSONObject(0)
				.getString("description"));

		Screens.call("addMessage.php", "session", hugo.getString("session"), "id_user", me.getString("id_user"),
				"description", "Coucou, 22h/23h ?");
		// Advancing the clock 8 seconds triggers a refresh that fetches Hugo's reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		// While the UI thread is busy, the refresh must not change the list behind its back.
		Thread.sleep(1000);
		// ListView's count only changes when the adapter reports a change. If the adapter's data
		// had been replaced off the UI thread, the two counts would differ here.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		Screens.waitFor(() -> list.getAdapter().getCount() == 2);
		// The reply sits in the other user's layout, not in mine.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.other_user_layout).getVisibility());
		assertEquals("Coucou, 22h/23h ?",
				((TextView) row(1).findViewById(R.id.other_user_chat_tv)).getText().toString());
	}

	@Test
	public void returningAfterThePollStoppedFetchesTheNewMessages() throws Exception {
		// While paused, the clock moves 9 seconds, past the refresh step, and the message arrives
		// only afterwards. Resume therefore has to fetch it on its own.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		Screens.call("addMessage.php", "session", hugo.getString("session"), "id_user", me.getString("id_user"),
				"description", "Tu es là ?");
		controller.resume();
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void messageThatCannotBeSentIsKeptAndTheUserTold() throws Exception {
		// With the server stopped, sending fails: the server_error alert appears and the typed
		// text stays in the field.
		BackendServer.stop();
		send("Salut");
		assertEquals(context.getString(R.string.server_error), Screens.alertMessage());
		assertEquals("Salut", ((EditText) chat.findViewById(R.id.message_ediText)).getText().toString());
	}

	@Test
	public void headerOpensTheOtherProfile() throws Exception {
		// Tapping the header opens OtherProfileActivity for the user this chat was opened with.
		chat.findViewById(R.id.profile_layout).performClick();
		Intent profile = Screens.nextStarted(chat);
		assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(hugo.getString("id_user"), profile.getStringExtra("userId"));
	}

	@Test
	public void emptyMessageAsksToTypeOne() throws Exception {
		// An empty message is not sent; the user is told to type one instead.
		send("");
		assertEquals(context.getString(R.string.type_message), Screens.alertMessage());
	}

	@Test
	public void sendingToAUserWhoLeftTellsSoAndCloses() throws Exception {
		// Ending Hugo's session on the server makes the next send report that he left, using the
		// name from the intent.
		Screens.call("cancelSession.php", "session", hugo.getString("session"));
		send("Encore là ?");
		assertEquals("Désolé, Hugo semble avoir quitté sa session.", Screens.alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before checking that the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chat.isFinishing());
	}
}
