/*
 * Shows a full-screen splash, then on a background thread registers the device for GCM push,
 * waits, and picks the next screen. The choice rests on values stored through PreferenceManager
 * (session id, user id, accepted terms, Facebook user id) and on network state. When a session
 * exists and terms are accepted, loginToFacebook restores or requests a Facebook token,
 * getProfileInformation reads the profile into the fbuser_* fields, and either HomeActivity opens
 * directly or LoginDoInBackgrd posts that profile to the server, stores the returned user and
 * routes on. Every failure on the Facebook path ends in openLogin.
 */
package fr.elnobex.urway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gcm.GCMRegistrar;

import fr.elnobex.urway.activity.HomeActivity;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;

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

public class SplashActivity extends Activity {
	/**
	 * Created in onCreate only when a session id is stored; the splash thread reaches
	 * loginToFacebook only under the same session check, so the instance exists there.
	 */
	public static Facebook facebook ;
	public static String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Wait in milliseconds before routing; the splash thread raises it to 10000 when it starts a
	 * fresh GCM registration, before the wait reads it.
	 */
	protected int _splashTime = 3000;
	private Thread mSplashThread;
	Activity activity;
	JsonFunctions jsonFunctions;
	/**
	 * The fbuser_* fields and fb_access_token are filled by getProfileInformation's callback and
	 * read by LoginDoInBackgrd.postDataLogin, so the task must start only after that parse.
	 */
	String fbuser_id;
	String fbuser_mail;
	String fbuser_firstname;
	String fbuser_lastname;
	Context context;
	String FILENAME="AndroidSSO_data";
	private AsyncFacebookRunner mAsyncRunner;
	String fbuser_name;
	String fb_access_token;
	/**
	 * sdf reads birthdays as month/day/year and sdf1 writes them year/month/day, e.g. "07/14/1990"
	 * becomes "1990/07/14" before it is sent as dob.
	 */
	SimpleDateFormat sdf;
	SimpleDateFormat  sdf1;
	String fbuser_birthdate;
	String fbuser_age=null;
	/**
	 * Set in loginToFacebook; getProfileInformation reads the saved token from it, so it must run
	 * after.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Becomes true only after registerReceiver returns, so onDestroy unregisters only a receiver
	 * that was registered.
	 */
	boolean receiverRegistered = false;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_layout);
		context = this;
		activity=this;
	  
	        // Throws NullPointerException with the error_config text if either GCM setting is
	        // null, which stops onCreate before the splash thread starts.
	        checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");
	        checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");

		jsonFunctions=new JsonFunctions(context);
		// The text "null" in the stored session id counts the same as no value.
		if(PreferenceManager.getSessionID(context)!=null && !PreferenceManager.getSessionID(context).equals("null"))
		{
			facebook = new Facebook(APP_ID);
			mAsyncRunner = new AsyncFacebookRunner(facebook);
		}

		sdf=new SimpleDateFormat("MM/dd/yyyy");
		sdf1=new SimpleDateFormat("yyyy/MM/dd");

		// Runs off the UI thread, so the GCM server call and the wait do not block the screen;
		// activities are started from this thread.
		mSplashThread = new Thread() {
			@Override
			public void run() {
				try {
					// Registration is attempted only when online and a user id is stored, with
					// "null" treated as absent.
					if(InternetConnection.isConnected(context) && PreferenceManager.getUserId(context)!=null && !PreferenceManager.getUserId(context).equalsIgnoreCase("null")){
						GCMRegistrar.checkDevice(context);
						GCMRegistrar.checkManifest(context);
						// The receiver is registered before any GCM register call in this block.
						registerReceiver(mHandleMessageReceiver,new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
						receiverRegistered = true;
						// An empty id means the device has no GCM registration yet.
						final String regId = GCMRegistrar.getRegistrationId(context);
						if (regId.equals("")) 
						{
							// Give a fresh registration more time before leaving the splash screen.
							_splashTime=10000;
							// Automatically registers application on startup.
							
							GCMRegistrar.register(context,CommonUtilities.SENDER_ID);
						}
						else
						{
							// Device is already registered on GCM, check server.
							if (GCMRegistrar.isRegisteredOnServer(context))
							{
								// Skips registration.
								Log.d(CommonUtilities.TAG,SplashActivity.this.getString(R.string.already_registered));
							}
							else
							{
								// If the server refuses the id, the device is unregistered from
								// GCM; an exception is only printed and startup continues.
								try
								{
									// Try to register again.
									boolean result =ServerUtilities.register(context, regId);		
									if(!result){
										GCMRegistrar.unregister(context);
									}
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}

							}
						}

					}
					// wait needs this object's monitor, hence the synchronized block; it returns
					// after _splashTime ms unless notified or interrupted.
					synchronized (this) {
						wait(_splashTime);
					}

				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				// Routing: session, network and accepted terms lead to Facebook sign-in or
				// LoginActivity depending on the package check; session without accepted terms
				// leads to LicenseActivity; anything else leads to LoginActivity.
				if(PreferenceManager.getSessionID(context)!=null && !PreferenceManager.getSessionID(context).equals("null")&& InternetConnection.isConnected(context))
				{
					if(PreferenceManager.getAcceptTerms(context))
					{
						boolean installed;
						try {
							// getApplicationInfo throws NameNotFoundException when the package is
							// absent, the only way installed becomes false.
							getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
							installed = true;
						} catch (PackageManager.NameNotFoundException e) {
							installed = false;
						}
						if(installed)
						{
							loginToFacebook();
						}else{
							Intent i = new Intent(context, LoginActivity.class);
							startActivity(i);
							SplashActivity.this.finish();
						}
					}
					else{
						Intent intent = new Intent(context, LicenseActivity.class);
						startActivity(intent);
						SplashActivity.this.finish();
					}
				}
				else{
					Intent i = new Intent(context, LoginActivity.class);
					startActivity(i);
					SplashActivity.this.finish();
				}

			}
		};
		mSplashThread.start();


	}
	/**
	 * Receives push messages broadcast while the splash screen is shown.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
	        new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
	            }
	        };
	      
	    /**
	     * Used for required configuration; the message names the missing setting.
	     */
	    private void checkNotNull(Object reference, String name) {
	        if (reference == null) {
	            throw new NullPointerException(
	                    getString(R.string.error_config, name));
	        }
	    }
	@Override 
	protected void onDestroy() { 
		super.onDestroy(); 
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, hence the flag.
		if (receiverRegistered)
			unregisterReceiver(mHandleMessageReceiver);
	} 
	/**
	 * Restores the token and expiry saved in mPrefs; if the session is still invalid it opens the
	 * authorize dialog, whose success saves the new token and loads the profile while cancel or
	 * errors open the login screen.
	 */
	public void loginToFacebook() {

		mPrefs = getPreferences(MODE_PRIVATE);

		// The token and expiry saved in mPrefs by an earlier sign-in (see onComplete) are restored,
		// so a new process keeps the session.
		String access_token = mPrefs.getString("access_token", null);
		// 0 is the default when no expiry was saved, so it is not applied.
		long expires = mPrefs.getLong("access_expires", 0);

		if( access_token != null) {
			facebook.setAccessToken(access_token);
			Log.d("FB Sessions",""+ facebook.isSessionValid());
		}

		if(expires != 0) {  
			facebook.setAccessExpires(expires);
		}

		if(!facebook.isSessionValid()) {
			// The authorize result arrives through onActivityResult, which hands it to
			// authorizeCallback so this listener is called.
			facebook.authorize(this,new String[] {"publish_stream", "email", "user_birthday", "manage_friendlists", "user_friends"}, 

					new Facebook.DialogListener() {

				@Override
				public void onCancel() {
					// Function to handle cancel event
					openLogin();
				}

				@Override
				public void onComplete(Bundle values) {
					// Function to handle complete event
					// Edit Preferences and update facebook acess_token

					SharedPreferences.Editor editor = mPrefs.edit();
					// Saved before getProfileInformation, which reads the token back from mPrefs
					// for the server login.
					editor.putString("access_token", facebook.getAccessToken());
					editor.putLong("access_expires", facebook.getAccessExpires());
					editor.commit();
					getProfileInformation();

				}

				@Override
				public void onError(DialogError error) {
					// Function to handle error

					System.out.println("ERROR : " + error);
					openLogin();
				}

				@Override
				public void onFacebookError(FacebookError fberror) {
					// Function to handle Facebook errors
					System.out.println("FBERROR : " + fberror);
					openLogin();
				}


			});
		} else {
			getProfileInformation();
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Requests the "me" profile through AsyncFacebookRunner; the listener runs off the UI thread,
	 * so screen changes go through runOnUiThread or openLogin.
	 */
	public void getProfileInformation()
	{
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				Log.d("Profile", response);
				try {
					JSONObject profile = new JSONObject(response);
					// getString throws JSONException if "email", "first_name" or "last_name" is
					// absent, which opens the login screen. Only "birthday" is optional.
					fbuser_mail=profile.getString("email");
					fbuser_firstname=profile.getString("first_name");
					fbuser_lastname=profile.getString("last_name");
					// When parsing fails the birthday stays as received; with no birthday key
					// fbuser_birthdate stays null and is posted that way.
					if(profile.has("birthday"))
					{
						fbuser_birthdate=profile.getString("birthday");
						try {
							Date date = sdf.parse(fbuser_birthdate);						
							fbuser_birthdate=sdf1.format(date);

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					// "name" and "id" are also required; a missing one throws JSONException and
					// opens the login screen.
					fbuser_name=profile.getString("name");
					fbuser_id=profile.getString("id");
					fb_access_token = mPrefs.getString("access_token", null);
					Log.i("FB User id",fbuser_id);
					Log.i("User First Name",fbuser_firstname);
					Log.i("User Last Name",fbuser_lastname);
					Log.i("Email",fbuser_mail);	

					runOnUiThread(new Runnable(){
						public void run() {

							// The same Facebook id as the one stored goes straight to HomeActivity
							// without contacting the server; a different id is stored first, then
							// the login task runs.
							if(PreferenceManager.getFBUserId(context).equals(fbuser_id))
							{
								Intent intent = new Intent(context, HomeActivity.class);
								startActivity(intent);
								SplashActivity.this.finish();
							}
							else
							{
								PreferenceManager.setFBUserId(fbuser_id, context);
								new LoginDoInBackgrd().execute();
							}
						}				
					});
				} catch (JSONException e) {
					e.printStackTrace();
					openLogin();
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
				openLogin();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				openLogin();
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				openLogin();
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				openLogin();
			}
		});
	}

	/**
	 * Leaves the splash screen for the login screen when the Facebook sign-in or profile fails, so
	 * that the user can sign in from there.
	 */
	private void openLogin() {
		// Callers run on the splash thread or on Facebook callback threads, so the activity change
		// is posted to the UI thread.
		runOnUiThread(new Runnable(){
			public void run() {
				startActivity(new Intent(context, LoginActivity.class));
				SplashActivity.this.finish();
			}
		});
	}


	/**
	 * Splits on "/" as month/day/year and returns whole years from that date to today; e.g.
	 * "07/14/1990" gives LocalDate(1990, 7, 14). Any exception, such as a non-number part, is
	 * printed and 0 is returned.
	 */
	public int getAge(String birthdate) {
		int age=0;
		try {
			String age_string[]=birthdate.split("/");
			String mon=null;
			String day=null;
			String year=null;
			if(age_string.length!=0)
			{
				mon=age_string[0];
				day=age_string[1];
				year=age_string[2];
			}
			LocalDate birth_date = new LocalDate(Integer.parseInt(year), Integer.parseInt(mon), Integer.parseInt(day));
			LocalDate today =  new  LocalDate();
			Years years = Years.yearsBetween(birth_date,  today);
			System.out.println("Value:" + years.getYears());
			age=years.getYears();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return age;
	}


	/**
	 * Shows a non-cancelable progress dialog, posts the Facebook profile to the login URL off the
	 * UI thread, stores the returned user fields and opens the next screen.
	 */
	public class LoginDoInBackgrd extends AsyncTask<Void, Void, Void> {

		String response;
		JSONObject jsonObj;
		private ProgressDialog processDialog;

		@Override
		protected void onPreExecute() 
		{
			processDialog = new ProgressDialog(SplashActivity.this.context);
			processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			processDialog.show();
			processDialog.setCancelable(false);
			processDialog.setContentView(R.layout.progress_bar_layout);

		}	
		@Override
		protected Void doInBackground(Void... params) {

			postDataLogin();
			return null;

		}
		@Override
		protected void onPostExecute(Void result)
		{
			// Dismissed only while still showing.
			if (processDialog.isShowing()){
				processDialog.dismiss();
			}
		}
		public void postDataLogin() {
			try {
				// The endpoint is the root_url resource followed by the login_url resource.
				String url= SplashActivity.this.getString(R.string.root_url)+ SplashActivity.this.getString(R.string.login_url);
				HashMap<String, String> noteParams = new HashMap<String, String>();
				noteParams.put("FBID",fbuser_id);
				noteParams.put("email",fbuser_mail);
				noteParams.put("firstname",fbuser_firstname);
				noteParams.put("lastname",fbuser_lastname);
				noteParams.put("latitude", PreferenceManager.getLatitude(context));
				noteParams.put("longitude",PreferenceManager.getLongitude(context));
				// Token read from mPrefs in getProfileInformation; dob is the reformatted or raw
				// birthday set there.
				noteParams.put("access_token",fb_access_token);
				noteParams.put("dob", fbuser_birthdate);
				response =jsonFunctions.postToUrl(url, noteParams);
				// A null or empty response skips all storage and routing.
				if(response!=null && response.length()>0)
				{
					jsonObj= new JSONObject(response);
					// success is compared as the text "true"; any other value takes the message
					// branch.
					if(jsonObj!=null && jsonObj.getString("success").equals("true"))
					{
						// "user" is read as a string and parsed as a JSON array of user objects.
						JSONArray userJsonArr = new JSONArray(jsonObj.getString("user"));

						for (int i = 0; i < userJsonArr.length(); i++) {
							JSONObject notObj = userJsonArr.getJSONObject(i);
							// Each key is optional; only keys present in the response overwrite
							// the stored value.
							if(notObj.has("id_user"))
								PreferenceManager.setUserId(notObj.getString("id_user"),context);
							if(notObj.has("firstname"))
								PreferenceManager.setFirstName(notObj.getString("firstname"),context);
							if(notObj.has("lastname"))
								PreferenceManager.setLastName(notObj.getString("lastname"),context);
							if(notObj.has("email"))	
								PreferenceManager.setEmail(notObj.getString("email"),context);
							if(notObj.has("age"))
								PreferenceManager.setAge(notObj.getString("age"),context);
							if(notObj.has("session"))
								PreferenceManager.setSessionID(notObj.getString("session"),context);
							if(notObj.has("FB_friends_count"))
								PreferenceManager.setFB_Friends_Count(notObj.getString("FB_friends_count"),context);
							if(notObj.has("latitude"))
								PreferenceManager.setLatitude(notObj.getString("latitude"),context);
							if(notObj.has("longitude"))
								PreferenceManager.setLongitude(notObj.getString("longitude"),context);
							if(notObj.has("longitude"))
								PreferenceManager.setLongitude(notObj.getString("longitude"),context);
							if(notObj.has("profile_image"))
								PreferenceManager.setUserPhoto(notObj.getString("profile_image"),context);
							// Home Activity
							if(notObj.has("situation"))
							{
								PreferenceManager.setSituation(notObj.getString("situation"),context);
							}
							if(notObj.has("transport_mode"))
							{
								PreferenceManager.setTransportMode(notObj.getString("transport_mode"), context);
							}
							if(notObj.has("leave_time"))
							{
								PreferenceManager.setLeaveTime(notObj.getString("leave_time"),context);
							}
							if(notObj.has("start_time"))
							{
								PreferenceManager.setStartTime(notObj.getString("start_time"), context);
							}
							if(notObj.has("end_time"))
							{
								PreferenceManager.setEndTime(notObj.getString("end_time"), context);
							}
							if(notObj.has("comment"))
							{
								PreferenceManager.setComment(notObj.getString("comment"), context);
							}
							//Stickers section
							if(notObj.has("current_latitude"))
								PreferenceManager.setCurrentLatitude(notObj.getString("current_latitude"), context);	
							if(notObj.has("current_longitude"))
								PreferenceManager.setCurrentLongitude(notObj.getString("current_longitude"), context);	
							if(notObj.has("is_favorite"))
								PreferenceManager.setIsFavorite(notObj.getString("is_favorite"), context);
							if(notObj.has("message_notification"))
								PreferenceManager.setMessageNotification(notObj.getString("message_notification"), context);
							if(notObj.has("unread_admin_message"))
								PreferenceManager.setUnread_Admin_Message(notObj.getString("unread_admin_message"), context);
							if(notObj.has("user_sticker"))
								PreferenceManager.setUserSticker(notObj.getString("user_sticker"), context);
							if(notObj.has("rank"))
								PreferenceManager.setRank(notObj.getString("rank"), context);
							if(notObj.has("unread_message_count"))
								PreferenceManager.setUnreadMessageCount(notObj.getString("unread_message_count"), context);
							if(notObj.has("mutual_friends_count"))
								PreferenceManager.setMutualFriendsCount(notObj.getString("mutual_friends_count"), context);
							if(notObj.has("favorite_unread_message_count"))
								PreferenceManager.setFavoriteUnreadMessageCount(notObj.getString("favorite_unread_message_count"), context);

							// A stored terms flag of "null" marks the first login: the flag is set
							// to "true" and LicenseActivity opens; otherwise HomeActivity opens.
							if(PreferenceManager.getTermsRead(context).equals("null"))
							{
								PreferenceManager.setTermsRead("true", context);
								Intent intent = new Intent(SplashActivity.this, LicenseActivity.class);
								startActivity(intent);
								SplashActivity.this.finish();
							}else
							{
								Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
								startActivity(intent);
								SplashActivity.this.finish();
							}
						}
					}else
					{

						// On failure the server's "message" is shown in an alert on the UI thread;
						// no activity is started.
						final String message=jsonObj.getString("message"); 
						runOnUiThread(new Runnable(){
							public void run() {

								CommonMethods.showAlert(context, message);
							}				
						});

					}


				}

			}catch (Exception e) {
				// Any exception, including a missing "success" or "message" key, is printed;
				// onPostExecute still dismisses the dialog.
				e.printStackTrace();
			}
		}
	}
}
