/*
 * Robolectric tests that open SelectTimerActivity with fixed situation, transport and mode extras,
 * then check what reaches the in-process BackendServer, which screen follows, what the Facebook
 * stub logs and which alert a refusal shows. Every test starts from an emptied server and the
 * position given in startServer. The first two tests sign in before opening the screen, so the
 * update carries a session the server knows. The last two open it without signing in.
 */
package fr.elnobex.urway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import backend.BackendServer;

import fr.elnobex.urway.R;
import fr.elnobex.urway.Screens;

import java.util.List;
import java.util.Map;

import lib.rangebar.RangeBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SelectTimerActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startServer() throws Exception {
		// start() hands back the one server of this process, so reset() is needed to drop users
		// and messages left by earlier tests.
		server = BackendServer.start();
		server.reset();
		Screens.locate(48.8566, 2.3522);
	}

	private SelectTimerActivity open() {
		Intent intent = new Intent(context, SelectTimerActivity.class).putExtra("situation", "sober")
				.putExtra("transport_mode", "car").putExtra("mode", "night");
		// setup() takes the activity through create, start and resume; visible() then attaches its
		// window, so the views are shown when they are clicked and touched below.
		return Robolectric.buildActivity(SelectTimerActivity.class, intent).setup().visible().get();
	}

	@Test
	public void pickedTimeRadiusAndCommentReachTheServerThenNearbyOpens() throws Exception {
		JSONObject me = Screens.signIn("1", "Léa");
		Screens.signedInAs(me);
		SelectTimerActivity timer = open();

		timer.findViewById(R.id.time_tv).performClick();
		// Runs pending main-looper work, so the dialog opened by the click is available before
		// getLatestAlertDialog fetches it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) shadowOf(picker).getView()).setHour(7);
		((TimePicker) shadowOf(picker).getView()).setMinute(5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the time chosen with the positive button reach time_tv before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:05", ((TextView) timer.findViewById(R.id.time_tv)).getText().toString());

		RangeBar bar = (RangeBar) timer.findViewById(R.id.rangebar1);
		float margin = 10 * context.getResources().getDisplayMetrics().density;
		// x is the fifth of ten evenly spaced points between two 10 dp margins, which is index 4,
		// and the radius assertion expects that index back. With density 1 and a 200 px bar, x =
		// 10 + 4 × 180 / 9 = 90.
		float x = margin + 4 * (bar.getWidth() - 2 * margin) / 9;
		// A down and an up at the same x make a tap, not a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		((EditText) timer.findViewById(R.id.comment_ediText)).setText("Bastille");
		timer.findViewById(R.id.valider_btn).performClick();

		Intent next = Screens.nextStarted(timer);
		assertEquals(NearByUsersActivity.class.getName(), next.getComponent().getClassName());
		Map<String, String> held = server.user(me.getString("id_user"));
		// The picked 07:05 must arrive with seconds appended.
		assertEquals("07:05:00", held.get("leave_time"));
		assertEquals("4", held.get("radius"));
		// The server stores the direction parameter under comment, so this checks that the
		// EditText text was sent as direction.
		assertEquals("Bastille", held.get("comment"));
		assertEquals("night", held.get("mode"));
		// Comes from the position set in startServer, not from the activity.
		assertEquals(48.8566, Double.parseDouble(held.get("latitude")), 1e-6);

		// After the Nearby screen's intent returns result code 2, this screen is expected to
		// finish.
		shadowOf(timer).receiveResult(next, 2, new Intent());
		assertTrue(timer.isFinishing());
	}

	@Test
	public void positionWestOfGreenwichIsSentAsItIs() throws Exception {
		JSONObject me = Screens.signIn("1", "Léa");
		Screens.signedInAs(me);
		SelectTimerActivity timer = open();
		Location nantes = new Location("fused");
		nantes.setLatitude(47.2184);
		nantes.setLongitude(-1.5536);
		// Calls the listener method directly, so this fix replaces the position set in
		// startServer.
		timer.onLocationChanged(nantes);
		timer.findViewById(R.id.valider_btn).performClick();

		Screens.nextStarted(timer);
		// The western longitude must keep its minus sign on the server.
		assertEquals(-1.5536, Double.parseDouble(server.user(me.getString("id_user")).get("longitude")), 1e-6);
	}

	@Test
	public void facebookShareByCarPostsTheTextWithTheCarLine() throws Exception {
		SelectTimerActivity timer = open();
		((EditText) timer.findViewById(R.id.comment_ediText)).setText("Bastille");
		timer.findViewById(R.id.facebook_share_btn).performClick();
		// The Facebook stub logs "action parameters" under this tag for each dialog, so the last
		// entry is the latest post, and "feed " marks the feed action.
		List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("Facebook");
		String posted = posts.get(posts.size() - 1).msg;
		assertTrue(posted, posted.startsWith("feed "));
		assertTrue(posted, posted.contains("Bastille. " + context.getString(R.string.fb_sharing_text3) + " "
				+ context.getString(R.string.fb_sharing_text4)));
	}

	@Test
	public void refusedUpdateShowsTheServerMessage() throws Exception {
		SelectTimerActivity timer = open();
		timer.findViewById(R.id.valider_btn).performClick();
		// No user exists after reset(), so no session matches and updateSituation.php fails with
		// this message, which the screen must show.
		assertEquals("Invalid session", Screens.alertMessage());
	}
}
