package fr.elnobex.urway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.elnobex.urway.common.JsonFunctions;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests do as a user would: wait for the app, tap a text, be somewhere; and what other
 * users do, through the server's own calls.
 */
public final class Screens {

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is measured in wall-clock time, so slow background work counts against it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the work posted to the main thread, which is where background results
			// come back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause gives background threads time to progress between checks.
			Thread.sleep(20);
		}
	}

	/** The next activity that the screen starts. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// get removes the intent, so the next call waits for the following start.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The message of the latest alert that is not a progress dialog, once one shows. */
	public static String alertMessage() throws Exception {
		// A progress dialog is also an AlertDialog, so it is skipped here.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * From now on, runs each background task of the app at once on the thread that starts it, and
	 * counts them.
	 */
	public static AtomicInteger runBackgroundTasksAtOnce() {
		final AtomicInteger started = new AtomicInteger();
		// Tasks run at once on the calling thread, and the count lets a test check how many
		// started.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			started.incrementAndGet();
			task.run();
		});
		return started;
	}

	/** Taps the shown view whose text is the given one. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// The text must match exactly. The search goes depth-first and returns the first match.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Puts the device at this position, by GPS. */
	public static void locate(double latitude, double longitude) {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	/** Calls the backend as any client would, with key, value pairs; returns its answer. */
	public static JSONObject call(String endpoint, String... form) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		HashMap<String, String> params = new HashMap<String, String>();
		// Arguments come as key, value pairs. An odd count throws when the last key has no value.
		for (int i = 0; i < form.length; i += 2) {
			params.put(form[i], form[i + 1]);
		}
		// The test fails when the call gets no answer or the answer is not a JSON object.
		return new JSONObject(new JsonFunctions(context).postToUrl(context.getString(R.string.root_url) + endpoint, params));
	}

	/** A user signs in with Facebook; returns their user entry. */
	public static JSONObject signIn(String fbid, String firstname) throws Exception {
		// Every such user gets the same date of birth.
		return call("login.php", "FBID", fbid, "firstname", firstname, "dob", "1995/07/14").getJSONArray("user")
				.getJSONObject(0);
	}

	/** A user signs in and sets out from a position, looking 1 km around; returns their user entry. */
	public static JSONObject userOut(String fbid, String firstname, double latitude, double longitude,
			String leaveTime, String comment) throws Exception {
		JSONObject user = signIn(fbid, firstname);
		call("updateSituation.php", "session", user.getString("session"), "latitude", "" + latitude,
				"longitude", "" + longitude, "situation", "sober", "transport_mode", "car", "mode", "night",
				"leave_time", leaveTime, "start_time", "06:00", "radius", "0", "direction", comment);
		return user;
	}

	/** Signs this device in as the given user, as a past login would have left it. */
	public static void signedInAs(JSONObject user) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.setUserId(user.getString("id_user"), context);
		PreferenceManager.setSessionID(user.getString("session"), context);
		PreferenceManager.setFirstName(user.getString("firstname"), context);
		// Each key must be in the user entry, or getString throws.
		PreferenceManager.setAge(user.getString("age"), context);
	}
}
