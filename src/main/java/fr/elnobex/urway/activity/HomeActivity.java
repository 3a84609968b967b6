package fr.elnobex.urway.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;
import fr.elnobex.urway.ui.BadgeDrawable;
import fr.elnobex.urway.ui.GPSTracker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen where the user picks day or night mode, a transport mode and a situation, then moves
 * on to SelectTimerActivity. It keeps a location from the fused provider while started and polls
 * the server for unread notification counts while resumed.
 */
public class HomeActivity extends BaseFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	TextView car_tv, foot_tv, sober_tv, alcohol_tv, heure_tv, time_tv, select_profile_tv, jour_tv, night_tv;
	RelativeLayout day_layout, night_layout;
	LinearLayout overlay_layout;
	ImageView ok_btn;
	String situation, transport_mode, mode;
	Context context;
	JsonFunctions jsonFunctions;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Location mCurrentLocation = null;
	String latitude, longitude;
	/**
	 * Gates every selection and the OK button; stays false until callDayMode or callNightMode
	 * runs, and is cleared again when the mode menu reopens the overlay.
	 */
	boolean isActive = false;
	/**
	 * Checked by the delayed poll before it starts another count request; true while the screen
	 * is paused or destroyed.
	 */
	boolean isDestroyed = false;
	/**
	 * True while a count request or its scheduled follow-up is pending, so that onResume starts no
	 * second polling chain.
	 */
	boolean isPolling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		car_tv = (TextView) findViewById(R.id.car_tv);
		foot_tv = (TextView) findViewById(R.id.foot_tv);
		sober_tv = (TextView) findViewById(R.id.sober_tv);
		alcohol_tv = (TextView) findViewById(R.id.alcohol_tv);
		heure_tv = (TextView) findViewById(R.id.heure_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		select_profile_tv = (TextView) findViewById(R.id.select_profile_tv);
		jour_tv = (TextView) findViewById(R.id.jour_tv);
		night_tv = (TextView) findViewById(R.id.night_tv);
		overlay_layout = (LinearLayout) findViewById(R.id.overlay_layout);
		day_layout = (RelativeLayout) findViewById(R.id.day_layout);
		night_layout = (RelativeLayout) findViewById(R.id.night_layout);

		// Defaults match the initial selection: alcohol for the situation and on foot for
		// transport, so OK sends these values when nothing is tapped.
		situation = getString(R.string.situation_alcohol);
		transport_mode = getString(R.string.transport_mode_foot);
		context = this;
		jsonFunctions = new JsonFunctions(context);

		select_profile_tv.setTypeface(robotoMedium);
		car_tv.setTypeface(robotoMedium);
		foot_tv.setTypeface(robotoMedium);
		sober_tv.setTypeface(robotoMedium);
		alcohol_tv.setTypeface(robotoMedium);
		jour_tv.setTypeface(robotoBold);
		night_tv.setTypeface(robotoBold);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The dialog only shows when both the network and GPS providers are off; it cannot be
		// cancelled and its one button opens the system location settings.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			// set title
			alertDialogBuilder.setTitle(getString(R.string.app_name));

			// set dialog message
			alertDialogBuilder.setMessage(getString(R.string.no_gps)).setCancelable(false)
					.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							Intent callGPSSettingIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(callGPSSettingIntent);

						}
					});

			// create alert dialog
			AlertDialog alert = alertDialogBuilder.create();

			// show alert
			alert.show();
		}

		car_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each selector pair swaps the highlighted background and text colour and writes
				// the matching value; the tags hold "false" on the selected view and "true" on the
				// other.
				if (isActive) {
					foot_tv.setBackgroundColor(Color.TRANSPARENT);
					car_tv.setBackgroundResource(R.drawable.red_button);
					foot_tv.setTextColor(getResources().getColor(R.color.light_red));
					car_tv.setTextColor(Color.WHITE);
					transport_mode = getString(R.string.transport_mode_car);
					car_tv.setTag("false");
					foot_tv.setTag("true");
				}
			}
		});
		foot_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isActive) {
					car_tv.setBackgroundColor(Color.TRANSPARENT);
					foot_tv.setBackgroundResource(R.drawable.red_button);
					car_tv.setTextColor(getResources().getColor(R.color.light_red));
					foot_tv.setTextColor(Color.WHITE);
					transport_mode = getString(R.string.transport_mode_foot);
					car_tv.setTag("true");
					foot_tv.setTag("false");
				}
			}
		});
		sober_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isActive) {
					alcohol_tv.setBackgroundColor(Color.TRANSPARENT);
					sober_tv.setBackgroundResource(R.drawable.blue_button);
					alcohol_tv.setTextColor(getResources().getColor(R.color.alcoholic_color));
					sober_tv.setTextColor(Color.WHITE);
					situation = getString(R.string.situation_sober);
					sober_tv.setTag("false");
					alcohol_tv.setTag("true");
				}
			}
		});
		alcohol_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isActive) {
					sober_tv.setBackgroundColor(Color.TRANSPARENT);
					alcohol_tv.setBackgroundResource(R.drawable.blue_button);
					sober_tv.setTextColor(getResources().getColor(R.color.alcoholic_color));
					alcohol_tv.setTextColor(Color.WHITE);
					situation = getString(R.string.situation_alcohol);
					sober_tv.setTag("true");
					alcohol_tv.setTag("false");
				}
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// Badges are cleared on the server once per creation, and only when a connection is
		// present; the request runs off the UI thread.
		if (InternetConnection.isConnected(context)) {
			new clearBadgeDoInBackgrd().execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting in onStart and disconnecting in onStop limits location updates to while the
		// screen is visible.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle bundle) {
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// The interval is in milliseconds, so 1000 asks for roughly one fix per second at high
		// accuracy.
		mLocationRequest.setInterval(1000); // Update location every second

		LocationServices.FusedLocationApi
				.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The returned last location is not stored; this call and the one in onConnectionFailed
		// only log, and only a connected client can be asked.
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		Log.i("Google service", "GoogleApiClient connection has been suspend");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		Log.i("Google service", "GoogleApiClient connection has failed");
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		// Coordinates are kept as strings because they are compared against "0" in onResume.
		if (mCurrentLocation != null) {
			latitude = Double.toString(mCurrentLocation.getLatitude());
			longitude = Double.toString(mCurrentLocation.getLongitude());
			Log.d("LOCATION-----", latitude + "--" + longitude);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		isDestroyed = false;

		if (!isPolling && InternetConnection.isConnected(context)) {
			isPolling = true;
			new getNotificationCountDoInBackgrd().execute();
		}

		// Falls back to GPSTracker when no fix has arrived yet or a coordinate is the string "0".
		// A double of 0 converts to "0.0", so the "0" test only matches strings set some other
		// way.
		if (latitude == null || latitude.equals("0") || longitude == null || longitude.equals("0")) {
			GPSTracker gps = new GPSTracker(this);
			latitude = gps.getLatitude() + "";
			longitude = gps.getLongitude() + "";
		}
		Log.d("LOCATION-----", latitude + "--" + longitude);

	}

	@Override
	protected void onPause() {
		super.onPause();
		isDestroyed = true;
	}

	/**
	 * Draws the favourite unread count onto the badge layer of the icon. The stored count must
	 * parse as an int, so a non-numeric value throws NumberFormatException here.
	 */
	public static void setBadgeCount(Context context, LayerDrawable icon) {

		BadgeDrawable badge;

		// Reuse drawable if possible
		Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
		// Reuses an existing badge layer so repeated menu rebuilds do not create a new drawable
		// each time.
		if (reuse != null && reuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) reuse;
		} else {
			badge = new BadgeDrawable(context);
		}

		badge.setCount(Integer.parseInt(PreferenceManager.getFavoriteUnreadMessageCount(context)));

		// Mutating first keeps the layer change on this icon instead of the drawable state shared
		// with other users of the same resource.
		icon.mutate();
		icon.setDrawableByLayerId(R.id.ic_badge, badge);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);
		menu.findItem(R.id.menu_favorite).setVisible(true);
		menu.findItem(R.id.menu_info).setVisible(true);

		MenuItem modeMenu = menu.findItem(R.id.menu_mode);
		modeMenu.setVisible(true);

		// A mode stored as the literal string "null" and any mode other than day both show the
		// party icon.
		if (PreferenceManager.getMode(context).equals("null")) {
			modeMenu.setIcon(R.drawable.ab_fete);
		} else if (PreferenceManager.getMode(context).equals(getString(R.string.mode_day_param))) {
			modeMenu.setIcon(R.drawable.ab_jour);
		} else {
			modeMenu.setIcon(R.drawable.ab_fete);
		}

		MenuItem favoriteItem = menu.findItem(R.id.menu_favorite);
		// Assumes the favourite item's icon is a LayerDrawable; another drawable type throws
		// ClassCastException.
		LayerDrawable icon = (LayerDrawable) favoriteItem.getIcon();
		setBadgeCount(this, icon);
		return true;
	}

	public void getOkClick(View view) {
		if (isActive) {
			Intent intent = new Intent(this, SelectTimerActivity.class);
			intent.putExtra("situation", situation);
			intent.putExtra("transport_mode", transport_mode);
			// mode is still null if neither mode has been chosen on this instance, but isActive
			// blocks this until one has.
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	public void callDayMode(View v) {
		isActive = true;
		overlay_layout.setVisibility(View.GONE);
		night_layout.setVisibility(View.INVISIBLE);
		mode = getString(R.string.mode_day_param);
		PreferenceManager.setMode(mode, context);

		// The platform invalidateOptionsMenu exists from Honeycomb; older releases use the support
		// version to rebuild the menu and refresh the icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.invalidateOptionsMenu();
		} else {
			supportInvalidateOptionsMenu();
		}
	}

	@SuppressLint("NewApi")
	public void callNightMode(View v) {
		isActive = true;
		overlay_layout.setVisibility(View.GONE);
		night_layout.setVisibility(View.VISIBLE);
		mode = getString(R.string.mode_night_param);
		PreferenceManager.setMode(mode, context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.invalidateOptionsMenu();
		} else {
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_mode:
				// Showing the overlay again and clearing isActive forces a new day or night choice
				// before any other input counts.
				overlay_layout.setVisibility(View.VISIBLE);
				isActive = false;
				break;
			case R.id.menu_favorite:
				Intent intentFavourite = new Intent(this, FavouriteUsersActivity.class);
				startActivity(intentFavourite);
				break;
			case R.id.menu_my_profile:
				Intent intent = new Intent(this, MyProfileActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_info:
				Intent intent1 = new Intent(this, InfoActivity.class);
				startActivity(intent1);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Fetches the notification counts, rebuilds the menu so the badge updates, then schedules
	 * itself again.
	 */
	private class getNotificationCountDoInBackgrd extends AsyncTask<Void, Void, Void> {
		String response;
		JSONObject jsonObj;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			postData();
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				HomeActivity.this.invalidateOptionsMenu();
			} else {
				supportInvalidateOptionsMenu();
			}

			// Poll the notification count again in 8 seconds
			try {
				// Polls every 8000 ms. Each run schedules one follow-up; onResume starts a chain
				// only when none is pending.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The chain stops when the connection drops or isDestroyed is true, and
						// the check only runs when the delay expires.
						isPolling = InternetConnection.isConnected(context) && !isDestroyed;
						if (isPolling) {
							new getNotificationCountDoInBackgrd().execute();
						}
					}
				}, 8000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void postData() {

			try {
				String url = getString(R.string.root_url) + getString(R.string.get_count);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("session", PreferenceManager.getSessionID(context));

				response = jsonFunctions.postToUrl(url, params);

				// If the request or parse fails, jsonObj stays null and the second try block
				// catches the resulting exception, so nothing is stored.
				jsonObj = new JSONObject(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// The server's success flag is compared as the string "true".
				if (jsonObj.getString("success").equals("true")) {

					JSONArray userJsonArr = new JSONArray(jsonObj.getString("notifications"));

					// Every entry that has a count overwrites the stored value, so the last entry
					// in the array wins.
					for (int i = 0; i < userJsonArr.length(); i++) {
						JSONObject userObj = userJsonArr.getJSONObject(i);

						if (userObj.has("unread_message_count")) {
							PreferenceManager
									.setUnreadMessageCount(userObj.getString("unread_message_count"),
											context);
						}

						if (userObj.has("favorite_unread_message_count")) {
							PreferenceManager.setFavoriteUnreadMessageCount(
									userObj.getString("favorite_unread_message_count"), context);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server to clear badges for the current session; the response is ignored and
	 * failures are only printed.
	 */
	private class clearBadgeDoInBackgrd extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			postDataClearBadges();
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
		}

		public void postDataClearBadges() {

			try {
				String url = getString(R.string.root_url) + getString(R.string.clear_badges_url);
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("session", PreferenceManager.getSessionID(context));

				jsonFunctions.postToUrl(url, params);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
