/*
 * Tests HomeActivity. This covers the mode overlay of time of day, transport and situation that
 * leads to SelectTimerActivity, the options menu, the location check, the unread badge on the
 * favourite icon, and count polling across pause and resume. Each test starts from a reset
 * BackendServer; the badge test seeds a favourite and one unread message and signs in before
 * building the activity. Menu tests call invalidateOptionsMenu and idle the main looper first, so
 * the menu exists before an item is clicked.
 */
package fr.elnobex.urway.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.view.menu.MenuView;

import backend.BackendServer;

import com.google.android.gms.common.ConnectionResult;

import fr.elnobex.urway.R;
import fr.elnobex.urway.Screens;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		BackendServer.start().reset();
	}

	@Test
	public void nightCarSoberOkOpensSelectTimerWithTheseChoices() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		// Each choice is made by clicking its text view, and OK is then tapped within day_layout.
		home.findViewById(R.id.night_tv).performClick();
		home.findViewById(R.id.car_tv).performClick();
		home.findViewById(R.id.sober_tv).performClick();
		Screens.tap(home.findViewById(R.id.day_layout), context.getString(R.string.ok));

		// The three choices travel to SelectTimerActivity as the string extras mode,
		// transport_mode and situation.
		Intent next = Screens.nextStarted(home);
		assertEquals(SelectTimerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("night", next.getStringExtra("mode"));
		assertEquals("car", next.getStringExtra("transport_mode"));
		assertEquals("sober", next.getStringExtra("situation"));
	}

	@Test
	public void modeMenuItemAsksForTheModeAgain() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		// Choosing day hides the overlay, so the menu item below has to bring it back.
		home.findViewById(R.id.jour_tv).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.overlay_layout).getVisibility());
		home.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(home).clickMenuItem(R.id.menu_mode);
		assertEquals(View.VISIBLE, home.findViewById(R.id.overlay_layout).getVisibility());
		home.findViewById(R.id.car_tv).performClick();
		// A selected choice is marked by the tag "true".
		assertEquals("true", home.findViewById(R.id.car_tv).getTag());
	}

	@Test
	public void noLocationProviderAsksToTurnLocationOn() throws Exception {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With both the GPS and network providers turned off, starting the activity shows the
		// no_gps alert.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(context.getString(R.string.no_gps), Screens.alertMessage());
	}

	/** The menu item that the action bar shows under this id. */
	private static MenuItem actionBarItem(View view, int id) {
		// Searches the view tree depth first and returns the item of the first MenuView.ItemView
		// with this id, or null if none is found.
		if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
			return ((MenuView.ItemView) view).getItemData();
		}
		// The instanceof test in the loop condition skips views that are not groups, so leaves end
		// the recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MenuItem item = actionBarItem(((ViewGroup) view).getChildAt(i), id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/** What the badge layer of the favourite icon draws. */
	private static List<String> badgeText(HomeActivity home) {
		// If the favourite item is not shown in the action bar, the list stays empty.
		MenuItem favorite = actionBarItem(home.getWindow().getDecorView(), R.id.menu_favorite);
		final List<String> drawn = new ArrayList<String>();
		// The badge layer is drawn onto a Canvas that records drawText strings instead of painting
		// them, so the result is the text the badge would show, for example ["1"] for one unread
		// message.
		if (favorite != null) {
			((LayerDrawable) favorite.getIcon()).findDrawableByLayerId(R.id.ic_badge).draw(new Canvas() {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					drawn.add(text);
				}
			});
		}
		return drawn;
	}

	@Test
	public void favouriteIconShowsTheUnreadFavouriteMessageCount() throws Exception {
		JSONObject me = Screens.userOut("1", "Léa", 48.8566, 2.3522, "now", "");
		// Both users are at the same point; Hugo becomes Léa's favourite and sends her one
		// message.
		JSONObject hugo = Screens.userOut("2", "Hugo", 48.8566, 2.3522, "now", "");
		Screens.call("addFavorite.php", "session", me.getString("session"), "id_user", hugo.getString("id_user"));
		Screens.call("addMessage.php", "session", hugo.getString("session"), "id_user", me.getString("id_user"),
				"description", "Salut");
		Screens.signedInAs(me);

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		Screens.waitFor(() -> badgeText(home).equals(Arrays.asList("1")));
	}

	@Test
	public void countPollingStopsWhileAwayAndStartsAgainOnReturn() throws Exception {
		// Background tasks run at once, and the counter records each request.
		AtomicInteger requests = Screens.runBackgroundTasksAtOnce();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		// This is the baseline after the requests made at startup.
		int started = requests.get();
		home.pause();
		// Nine seconds while paused bring no new request, so polling has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(started, requests.get());
		home.resume();
		// Resuming requests the count at once.
		assertEquals(started + 1, requests.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Nine seconds after resuming, one more request has been made.
		assertEquals(started + 2, requests.get());
	}

	@Test
	public void locationServiceThatCannotConnectIsOnlyLogged() {
		// Only create() runs. The test passes as long as neither callback throws.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		home.onConnectionFailed(new ConnectionResult());
		home.onConnectionSuspended(1);
	}
}
