/*
 * Signs the user in through Facebook and registers them with the app's server. A click handler
 * checks connectivity and calls loginToFacebook, which reuses a saved token or opens the Facebook
 * authorization dialog. Once a session exists, getProfileInformation reads the "me" profile into
 * the fbuser_* fields. LoginDoInBackgrd then posts those fields with the latest coordinates and
 * stores the server's user record through PreferenceManager. Meanwhile a Google location client,
 * connected in onStart and disconnected in onStop, keeps latitude and longitude current. New
 * accounts go on to LicenseActivity, others to HomeActivity.
 */
package fr.elnobex.urway;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.elnobex.urway.activity.HomeActivity;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;
import fr.elnobex.urway.ui.CustomTypefaceSpan;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends  SherlockActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

	private ProgressDialog processDialog;
	private Facebook facebook;
	Context context;
	TextView connect_fb_tv;
	private Typeface  roboto_black,roboto_light;
	private SharedPreferences mPrefs;
	JsonFunctions jsonFunctions;
	private Location mCurrentLocation=null;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Coordinates are sent to the server as strings; they stay "0" until the first location update
	 * arrives, so a login posted before then sends zeros.
	 */
	String latitude="0",longitude="0";
	/**
	 * These default to empty strings, so the login request gets an empty value for any field the
	 * Facebook profile leaves out.
	 */
	String fbuser_mail="",fbuser_firstname="", fbuser_lastname="", fbuser_birthdate="",fbuser_name="",fbuser_age="";
	String fbuser_id,fb_access_token;
	String FILENAME = "AndroidSSO_data";
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * sdf reads Facebook's month/day/year birthday, and sdf1 rewrites it as year/month/day for the
	 * server.
	 */
	SimpleDateFormat sdf, sdf1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		// The client is only built here; it connects in onStart, and location updates are
		// requested once onConnected fires.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addApi(LocationServices.API).addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();
		connect_fb_tv=(TextView)findViewById(R.id.facebook_connection);

		roboto_light = Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf");
		roboto_black=Typeface.createFromAsset(getAssets(), "Roboto-Black_0.ttf");

		context=this;
		jsonFunctions = new JsonFunctions(context);
		// Uses the Facebook instance held by SplashActivity when it exists, so both screens work
		// on the same object; otherwise a new one is made with the same app id.
		facebook=SplashActivity.facebook;
		if (facebook == null) {
			facebook = new Facebook(SplashActivity.APP_ID);
		}

		mAsyncRunner = new AsyncFacebookRunner(facebook);
		String first_word=getString(R.string.connection_via);
		// The leading space belongs to the second word, so it is drawn in the black face.
		String second_word=" "+getString(R.string.facebook);
		SpannableString spannablestring=new SpannableString(first_word+second_word);

		sdf = new SimpleDateFormat("MM/dd/yyyy");
		sdf1 = new SimpleDateFormat("yyyy/MM/dd");

		connect_fb_tv.setVisibility(TextView.VISIBLE);
		// The light face covers exactly the first word's characters, and the black face covers the
		// rest from first_word.length() to the end of the joined text; SPAN_EXCLUSIVE_EXCLUSIVE
		// keeps either span from spreading over text inserted at its edges.
		spannablestring.setSpan(new CustomTypefaceSpan("roboto", roboto_light), 0, first_word.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannablestring.setSpan(new CustomTypefaceSpan("roboto", roboto_black), first_word.length(), first_word.length()+second_word.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		connect_fb_tv.setText(spannablestring);

	}

	/**
	 * Takes a View so it can serve as a click handler; the login starts only when a connection is
	 * reported, and any exception is printed and ignored.
	 */
	public void getFacebookInfo(View view) {
		try {
			if(InternetConnection.isConnected(this))
				loginToFacebook();
			else
				CommonMethods.showAlert(this, getString(R.string.no_internet));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public void loginToFacebook() {

		// mPrefs is assigned only here and getProfileInformation reads the token from it, so this
		// method must run before that one.
		mPrefs = getPreferences(MODE_PRIVATE);
		// The token and expiry saved by an earlier sign-in are restored, so a new process keeps it.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);

		if (access_token != null) {
			facebook.setAccessToken(access_token);
			Log.d("FB Sessions", "" + facebook.isSessionValid());
		}

		// A zero expiry means none was saved, so the SDK's own expiry is left as it is.
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		// A valid restored session skips the dialog and goes straight to the profile request;
		// otherwise the listed permissions are requested.
		if (!facebook.isSessionValid()) {

			facebook.authorize(this,
					new String[] { "publish_stream", "email", "user_birthday","manage_friendlists", "user_friends" },
					new Facebook.DialogListener() {

				public void onCancel() {
					// Function to handle cancel event
				}

				// The token is saved before the profile request because getProfileInformation
				// reads it back from mPrefs for the server call.
				public void onComplete(Bundle values) {
					// Function to handle complete event
					// Edit Preferences and update facebook acess_token

					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("access_token",
							facebook.getAccessToken());
					editor.putLong("access_expires",
							facebook.getAccessExpires());
					editor.commit();
					getProfileInformation();
				}

				// Errors are only printed; no progress dialog is open yet, so the screen simply
				// stays as it was.
				public void onError(DialogError error) {
					// Function to handle error

					System.out.println("ERROR : " + error);

				}

				public void onFacebookError(FacebookError fberror) {
					// Function to handle Facebook errors

					System.out.println("FBERROR : " + fberror);

				}

			});

		} else {
			getProfileInformation();
		}
	}

	/**
	 * Hands the authorization result to the SDK so it can finish the authorization started in
	 * loginToFacebook and call its DialogListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Function to get Facebook profile information
	 * */
	public void getProfileInformation() {


		// Opens a non-dimming, non-cancelable progress dialog unless one is already showing;
		// LoginDoInBackgrd.onPreExecute makes the same check, so this dialog stays up through the
		// server call.
		if (processDialog == null || !processDialog.isShowing()) {
			processDialog = new ProgressDialog(context);
			processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			processDialog.show();
			processDialog.setCancelable(false);
			// Setting the content after show() replaces the default dialog content with the custom
			// progress layout.
			processDialog.setContentView(R.layout.progress_bar_layout);
			
		}
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
			public void onComplete(String response, Object state) {
				Log.d("Profile", response);
				try {

					JSONObject profile = new JSONObject(response);


					// Each optional field is read only when present, so a missing one keeps its
					// previous value, empty by default.
					if(profile.has("email"))
						fbuser_mail = profile.getString("email");
					if(profile.has("first_name"))
						fbuser_firstname = profile.getString("first_name");
					if(profile.has("last_name"))
						fbuser_lastname = profile.getString("last_name");
					// If the birthday does not parse as MM/dd/yyyy, the ParseException is caught
					// and the raw string is sent unchanged.
					if(profile.has("birthday")){
						fbuser_birthdate= profile.getString("birthday");
						try {
							Date date = sdf.parse(fbuser_birthdate);
							fbuser_birthdate= sdf1.format(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if(profile.has("name"))
						fbuser_name= profile.getString("name");
					// The id is required: a missing id throws JSONException, which is caught below
					// and reported through profileFailed.
					fbuser_id=profile.getString("id");
					PreferenceManager.setFBUserId(fbuser_id,context);
					// Read back from the token saved when the authorization completed.
					fb_access_token = mPrefs.getString("access_token", null);

					Log.i("FB User id",fbuser_id);
					Log.i("User First Name",fbuser_firstname);
					Log.i("User Last Name",fbuser_lastname);
					Log.i("Email",fbuser_mail);

					// The AsyncTask is started from the UI thread because this callback runs on
					// the runner's thread.
					runOnUiThread(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							new LoginDoInBackgrd().execute();

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					profileFailed();
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
				System.out.println(e.getMessage());
				profileFailed();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				System.out.println(e.getMessage());
				profileFailed();
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				System.out.println(e.getMessage());
				profileFailed();
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				System.out.println(e.getMessage());
				profileFailed();
			}
		});
	}

	/**
	 * Closes the progress dialog and tells the user when the Facebook profile could not be read;
	 * called on the Facebook runner's thread.
	 */
	private void profileFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (processDialog.isShowing())
					processDialog.dismiss();
				CommonMethods.showAlert(context, getString(R.string.facebook_error));
			}
		});
	}


	/**
	 * Posts the profile to the login endpoint off the UI thread and stores the user record that
	 * comes back.
	 */
	public class LoginDoInBackgrd extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObj;
		String response;

		protected void onPreExecute() {
			// Reuses the dialog opened by getProfileInformation while it is still showing, so only
			// one dialog appears.
			if (processDialog == null || !processDialog.isShowing()) {
				processDialog = new ProgressDialog(context);
				processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				processDialog.show();
				processDialog.setCancelable(false);
				processDialog.setContentView(R.layout.progress_bar_layout);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			postDataLogin();
			return null;
		}

		/**
		 * postDataLogin catches every exception, so this also runs after failures and closes the
		 * dialog.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			// Close progress dialog

			if (processDialog.isShowing())
				processDialog.dismiss();
		}
		public void postDataLogin() {
			try {

				// The endpoint is the root URL resource followed by the login path resource.
				String urlString =getString(R.string.root_url)+getString(R.string.login_url);

				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("FBID", fbuser_id);
				postDataParams.put("email", fbuser_mail);
				postDataParams.put("firstname",fbuser_firstname);
				postDataParams.put("lastname", fbuser_lastname);
				postDataParams.put("latitude", latitude);
				postDataParams.put("longitude", longitude);
				postDataParams.put("access_token",fb_access_token);
				postDataParams.put("dob",fbuser_birthdate);

				// A null or empty response skips all handling, leaving the user on this screen
				// once the dialog closes.
				response = jsonFunctions.postToUrl(urlString, postDataParams);

				if(response!=null && response.length()>0){
					jsonObj = new JSONObject(response);
					// success is compared as the string "true"; the user field holds a JSON array
					// encoded as a string, hence the second parse.
					if (jsonObj!=null && jsonObj.getString("success").equals("true")) {
						JSONArray userJsonArr = new JSONArray(jsonObj.getString("user"));
						for (int i = 0; i < userJsonArr.length(); i++) {
							JSONObject userObj = userJsonArr.getJSONObject(i);

							// Each field is saved only when present, so values from an earlier
							// login remain for missing ones.
							if(userObj.has("id_user"))
								PreferenceManager.setUserId(userObj.getString("id_user"),context);
							if(userObj.has("firstname"))
								PreferenceManager.setFirstName(userObj.getString("firstname"),context);
							if(userObj.has("lastname"))
								PreferenceManager.setLastName(userObj.getString("lastname"),context);
							if(userObj.has("email"))
								PreferenceManager.setEmail(userObj.getString("email"), context);
							if(userObj.has("age"))
								PreferenceManager.setAge(userObj.getString("age"), context);
							if(userObj.has("session"))
								PreferenceManager.setSessionID(userObj.getString("session"), context);
							if(userObj.has("FB_friends_count"))
								PreferenceManager.setFB_Friends_Count(userObj.getString("FB_friends_count"), context);
							if(userObj.has("latitude"))
								PreferenceManager.setLatitude(userObj.getString("latitude"),context);
							if(userObj.has("longitude"))
								PreferenceManager.setLongitude(userObj.getString("longitude"),context);
							if(userObj.has("longitude"))
								PreferenceManager.setLongitude(userObj.getString("longitude"),context);
							if(userObj.has("profile_image"))
								PreferenceManager.setUserPhoto(userObj.getString("profile_image"),context);
							if(userObj.has("situation"))
								PreferenceManager.setSituation(userObj.getString("situation"),context);
							if(userObj.has("transport_mode"))
								PreferenceManager.setTransportMode(userObj.getString("transport_mode"),context);
							if(userObj.has("leave_time"))
								PreferenceManager.setLeaveTime(userObj.getString("leave_time"),context);
							if(userObj.has("start_time"))
								PreferenceManager.setStartTime(userObj.getString("start_time"),context);
							if(userObj.has("end_time"))
								PreferenceManager.setEndTime(userObj.getString("end_time"),context);
							if(userObj.has("comment"))
								PreferenceManager.setComment(userObj.getString("comment"),context);
							if(userObj.has("current_latitude"))
								PreferenceManager.setCurrentLatitude(userObj.getString("current_latitude"),context);
							if(userObj.has("current_longitude"))
								PreferenceManager.setCurrentLongitude(userObj.getString("current_longitude"),context);
							if(userObj.has("is_favorite"))
								PreferenceManager.setIsFavorite(userObj.getString("is_favorite"),context);
							if(userObj.has("message_notification"))
								PreferenceManager.setMessageNotification(userObj.getString("message_notification"), context);
							if(userObj.has("unread_admin_message"))
								PreferenceManager.setUnread_Admin_Message(userObj.getString("unread_admin_message"), context);
							if(userObj.has("user_sticker"))
								PreferenceManager.setUserSticker(userObj.getString("user_sticker"),context);
							if(userObj.has("rank"))
								PreferenceManager.setRank(userObj.getString("rank"), context);
							if(userObj.has("unread_message_count"))
								PreferenceManager.setUnreadMessageCount(userObj.getString("unread_message_count"), context);
							if(userObj.has("mutual_friends_count"))
								PreferenceManager.setMutualFriendsCount(userObj.getString("mutual_friends_count"), context);
							if(userObj.has("favorite_unread_message_count"))
								PreferenceManager.setFavoriteUnreadMessageCount(userObj.getString("favorite_unread_message_count"), context);
							String message="";
							if(userObj.has("message"))
								message=userObj.getString("message");
							// The server's creation message marks a first login: the terms flag is
							// cleared and LicenseActivity opens. Any other user goes to
							// HomeActivity with the terms marked as accepted.
							if(message.equalsIgnoreCase("User created successfully")){
								PreferenceManager.setAcceptTerms(false, context);
								Intent intent = new Intent(LoginActivity.this,LicenseActivity.class);
								startActivity(intent);
								finish();
							}else{
								PreferenceManager.setAcceptTerms(true, context);
								Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
								startActivity(intent);
								finish();

							}


						}
					}else{
						// A refused login shows the server's message, posted to the UI thread
						// because this runs in doInBackground; if message is absent, getString
						// throws and the exception is only printed.
						final String message=jsonObj.getString("message");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CommonMethods.showAlert(context,message);
							}
						});

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Connecting here pairs with the disconnect in onStop, so the client is connected only while
	 * the activity is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle arg0) {
		// High accuracy is requested, and each fix reaches onLocationChanged.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the update interval to 1 second
		mLocationRequest.setInterval(1000);

		// Register the listener with Location Services
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// The last location returned here is discarded, so latitude and longitude keep their
		// previous values. It can only be asked of a connected client.
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
		Log.i("Google service", "GoogleApiClient connection has been suspend");

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// As in onConnectionSuspended, any last location is ignored, so the coordinates keep their
		// last values, or "0" if no update ever arrived.
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
		Log.i("Google service", "GoogleApiClient connection has failed");
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix is stored, but the string coordinates change only for a non-null location; the
		// next login request reads them.
		mCurrentLocation=location;
		if (mCurrentLocation != null) {
			latitude=Double.toString(mCurrentLocation.getLatitude());
			longitude=Double.toString(mCurrentLocation.getLongitude());
			Log.d("LOCATION-----",""+latitude+"--"+longitude);
		}
	}
	/**
	 * Expects month/day/year separated by slashes and returns the whole years from that date to
	 * today, using Joda-Time. It returns 0 on any failure: a null input, fewer than three parts (a
	 * string without slashes splits into one part, so reading index 1 throws), a lone "/" (empty
	 * array, so parseInt(null) throws), or parts that are not numbers.
	 */
	public int getAge(String birthdate){
		int age=0;
		try {
			String[] splits=birthdate.split("/");

			String month = null,day=null,year=null;
			if(splits.length!=0){
				month=splits[0];
				day=splits[1];
				year=splits[2];

			}

			LocalDate birthDate = new LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
			LocalDate now = new LocalDate();
			// yearsBetween counts only completed years, so the result goes up on the birthday
			// itself.
			Years age_periods = Years.yearsBetween(birthDate, now);
			System.out.println("Value:" + age_periods.getYears());
			age=age_periods.getYears();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return age;
	}

}
