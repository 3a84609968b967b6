/*
 * Collects a leaving time, a radius from a range bar and a comment, then posts them with the
 * device's position to a server. A GoogleApiClient is connected in onStart and disconnected in
 * onStop. While connected, it delivers high-accuracy location updates that onLocationChanged
 * stores as latitude and longitude strings and reverse-geocodes into address and city. Submitting
 * runs UpdateSituationDoInBackgrd, which posts those values with the situation, transport mode and
 * mode taken from the launching Intent. It copies the returned user fields into PreferenceManager
 * and opens NearByUsersActivity. A separate Facebook share builds a feed text from city, comment
 * and transport mode and posts it once a session is valid.
 */
package fr.elnobex.urway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.SplashActivity;
import fr.elnobex.urway.clocklibrary.RadialTimePickerDialog;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;
import fr.elnobex.urway.ui.GPSTracker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lib.rangebar.RangeBar;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTimerActivity extends BaseFragmentActivity implements RadialTimePickerDialog.OnTimeSetListener  
,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener  {


    EditText comment_ediText;
    TextView time_tv,maintenant_tv,question_tv,time_deno_tv,radious_start,radious_end;
    /**
     * Built in onCreate with pattern "HH:mm"; onTimeSet uses it to parse currTime and selTime into
     * currentTime and selectedTime.
     */
    SimpleDateFormat sdf;
    Date currentTime,selectedTime;
    /**
     * latitude and longitude stay null until the first location update or the GPSTracker fallback
     * fills them; they are kept as strings because they go straight into the POST parameters.
     */
    String currTime,selTime,latitude,longitude;
    /**
     * Copied from the Intent extras in onCreate and sent to the server unchanged; transport_mode
     * also decides whether the share text gets its extra sentence.
     */
    String situation,transport_mode,mode;
    JsonFunctions jsonFunctions;
    Context context;
    Activity activity;
    
    private RangeBar rangebar;

    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation = null;

    /**
     * Sent as leave_time: either the literal "now" or a picked time such as "07:05:00".
     */
    String leavingTime = "now";

    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";
    /**
     * True when the layout holds an R.id.frame container, in which case the picker is embedded
     * there instead of shown as a dialog; it is only assigned on a fresh start, so after a
     * recreation it keeps the default false.
     */
    private boolean mHasDialogFrame;
    Button valider_btn,facebook_share_btn;

    private LocationRequest mLocationRequest;
    boolean isTime = false;
    boolean isMaintanant = true;
    /**
     * Filled by a successful reverse geocode; until then city is empty and the share text simply
     * has an empty place name.
     */
    String address="",city="";
    
    private Facebook facebook;
    SharedPreferences mPrefs;
    
    /**
     * Right pin index of the range bar, sent as radius; it stays 0 until the bar reports a change.
     */
    int radius = 0;
	
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time_layout);
		// Checked only on a first creation; the result decides how callSetTime shows the picker.
		if (savedInstanceState == null) {
            mHasDialogFrame = findViewById(R.id.frame) != null;
        }
		
		// Reuses the Facebook instance created by SplashActivity when there is one, else builds a
		// new one with the same app id.
		facebook = SplashActivity.facebook;
         if (facebook == null) {
          facebook = new Facebook(SplashActivity.APP_ID);
         }
         
         // The client is only built here; connecting waits for onStart, and this activity receives
         // both the connection and the failure callbacks.
         mGoogleApiClient = new GoogleApiClient.Builder(this)
        		 .addApi(LocationServices.API)
        		 .addConnectionCallbacks(this)
        		 .addOnConnectionFailedListener(this)
        		 .build();
         
         rangebar = (RangeBar) findViewById(R.id.rangebar1);
         rangebar.setRangeBarEnabled(false);
         rangebar.setBarWeight(10);
         rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
             @Override
             public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                     int rightPinIndex, String leftPinValue, String rightPinValue,boolean isChange) {
                 Log.v("mLeftPinIndex" + "=====" + leftPinIndex, "mRightPinIndex" + "======" + rightPinIndex);
                 // Only the right pin is kept, so with the right pin at index 3 the server
                 // receives radius "3" whatever the left pin shows.
                 radius = rightPinIndex;
             }
         });
         
         question_tv = (TextView) findViewById(R.id.question_tv);
         maintenant_tv = (TextView) findViewById(R.id.maintenant_tv);
         time_deno_tv = (TextView) findViewById(R.id.time_deno);
         time_tv = (TextView) findViewById(R.id.time_tv);
         radious_start = (TextView) findViewById(R.id.radious_start);
         radious_end = (TextView) findViewById(R.id.radious_end);
         comment_ediText = (EditText) findViewById(R.id.comment_ediText);
         valider_btn = (Button) findViewById(R.id.valider_btn);
         facebook_share_btn = (Button) findViewById(R.id.facebook_share_btn);
         context = this;
         activity = this;
         jsonFunctions = new JsonFunctions(context);
         
         question_tv.setTypeface(robotoRegular);
         time_tv.setTypeface(robotoBold);
         maintenant_tv.setTypeface(robotoRegular);
         comment_ediText.setTypeface(robotoRegular);
         radious_start.setTypeface(robotoRegular);
         radious_end.setTypeface(robotoRegular);
         valider_btn.setTypeface(robotoMedium);
         facebook_share_btn.setTypeface(robotoMedium);
         time_deno_tv.setTypeface(robotoLight);
         
         sdf = new SimpleDateFormat("HH:mm");
		
		// The clock label starts at the current time, zero-padded by the "00" pattern, so 9:05
		// shows as "09:05".
		DateTime now = DateTime.now();
		//create a DecimalFormat instance and specify the pattern
		DecimalFormat df = new DecimalFormat("00"); 
		String hour = df.format(now.getHourOfDay());
		String min = df.format(now.getMinuteOfHour());
		time_tv.setText(hour+":"+min);
		
         
         // Without extras the three fields stay null and are posted as such.
         if(getIntent().getExtras() != null){
        	 situation = getIntent().getExtras().getString("situation");
        	 transport_mode = getIntent().getExtras().getString("transport_mode");
        	 mode = getIntent().getExtras().getString("mode");
         }
         
         // Returning false lets the EditText still handle the touch itself, so cursor placement
         // and the keyboard work as usual after focus is requested.
         comment_ediText.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					comment_ediText.setCursorVisible(true);
					comment_ediText.requestFocus();
					return false;
				}
			});
         
         // Switches back to leaving now: leavingTime returns to "now", the label shows the current
         // time again and the colours mark maintenant_tv as the active choice.
         maintenant_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					isTime = false;
					isMaintanant = true;
					leavingTime = "now";
					time_tv.setTextColor(getResources().getColor(R.color.inactive_gray));
					maintenant_tv.setTextColor(getResources().getColor(R.color.red));
					
					DateTime now = DateTime.now();
					//create a DecimalFormat instance and specify the pattern
					DecimalFormat df = new DecimalFormat("00"); 
					String hour = df.format(now.getHourOfDay());
					String min = df.format(now.getMinuteOfHour());
					time_tv.setText(hour+":"+min);
					time_tv.setTextColor(getResources().getColor(R.color.red));
				}
			});
		
	}
	
	/**
	 * Inflates the menu and forces the favorite and info entries visible; returning true makes the
	 * menu appear.
	 */
	@Override
	  public boolean onCreateOptionsMenu(Menu menu)
	  {
	    getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);
	    
	    menu.findItem(R.id.menu_favorite).setVisible(true);
	    menu.findItem(R.id.menu_info).setVisible(true);
	    return true;
	  }
	
	  /**
	   * The favorite, profile and info entries each open their own activity and report the event
	   * handled; any other item is passed to the superclass.
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	    boolean retval = true;
	    Intent intent = null;
	    switch (item.getItemId()){
	    
	    case R.id.menu_favorite:
	    	 intent = new Intent(this, FavouriteUsersActivity.class);
	         startActivity(intent);
	    	break;
	    	
	    case R.id.menu_my_profile:
	    	intent = new Intent(this, MyProfileActivity.class);
	        startActivity(intent);
	    	break;
	    
	    case R.id.menu_info:
	    	intent = new Intent(this, InfoActivity.class);
	        startActivity(intent);	
	    	break;
	    
	    default:
	      retval = super.onOptionsItemSelected(item);
	      break;
	    }
	    return retval;
	  }
	  
	  /**
	   * Called when the picker reports a time; selTime is built without padding, while currTime
	   * comes from callSetTime, and each parse failure is only logged, leaving the earlier Date in
	   * place.
	   */
	  @Override
	    public void onTimeSet(RadialTimePickerDialog dialog, int hour, int minute) {
            selTime = hour+":"+minute;
            
	        try {
				currentTime  = sdf.parse(currTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        try {
				selectedTime  = sdf.parse(selTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        time_tv.setTextColor(getResources().getColor(R.color.red));
			maintenant_tv.setTextColor(getResources().getColor(R.color.light_gray));
			
			//create a DecimalFormat instance and specify the pattern
			DecimalFormat df = new DecimalFormat("00"); 
			String hourNew = df.format(hour);
			String minNew = df.format(minute);
			time_tv.setText(hourNew+":"+minNew);
			leavingTime = hourNew + ":" + minNew + ":"+"00";
	        // The picker is closed here, after the new time has been applied.
	        dialog.dismiss();
	    }
	  
	  /**
	   * Connecting in onStart and disconnecting in onStop ties location updates to the screen
	   * being visible.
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
	public void onConnected(Bundle bundle) {
        // A new request is built on every connection: high accuracy, one update per 1000 ms,
        // delivered to onLocationChanged.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// The returned last location is discarded. The call does not update mCurrentLocation, and
		// only a connected client can be asked.
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		Log.i("Google service", "GoogleApiClient connection has been suspend");
	}

	/**
	 * Nothing is retried here; the location fields keep whatever values they last had.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		Log.i("Google service", "GoogleApiClient connection has failed");
	}
	
	/**
	 * Each update overwrites the stored position, then asks the Geocoder for one address; an empty
	 * result or a geocoder error is caught and logged, leaving address and city at their earlier
	 * values.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		if(mCurrentLocation != null){
			latitude = Double.toString(mCurrentLocation.getLatitude());
			longitude = Double.toString(mCurrentLocation.getLongitude());
			Log.d("LOCATION-----", latitude + "--" + longitude);
		}
		 try{
	  	  Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
	  	  List<Address> addresses = geocoder.getFromLocation(Double.valueOf(latitude), Double.valueOf(longitude), 1);
	
	  	 address = addresses.get(0).getAddressLine(0);
	  	 city = addresses.get(0).getLocality();
		 
		 Log.i("address", "==="+address);
		  Log.i("city", "==="+city);
	  	  
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Takes the absolute gap between two dates and prints whole hours and leftover minutes with
	 * space padding; 08:15 and 10:05 give 110 minutes, so 1 hour and 110 − 60 = 50 minutes,
	 * printed as " 1:50".
	 */
	public String getTimeDiff(Date dateOne, Date dateTwo) {
	    long timeDiff = Math.abs(dateOne.getTime() - dateTwo.getTime());
	    
	    return String.format("%2d:%2d", 
	            TimeUnit.MILLISECONDS.toHours(timeDiff),
	            TimeUnit.MILLISECONDS.toMinutes(timeDiff) -  
	            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDiff))
	            );
	}
	 
	/**
	 * The View parameter suits a layout onClick binding; focus is cleared first so the comment
	 * field releases the keyboard, and the request only starts when InternetConnection reports a
	 * connection.
	 */
	public void callSubmit(View v){
		
		comment_ediText.clearFocus();
		
		if(InternetConnection.isConnected(this))
			new UpdateSituationDoInBackgrd().execute();
		else 
			CommonMethods.showAlert(SelectTimerActivity.this,getString(R.string.no_internet));
			
	}
	
	public void callFacebookSharing(View v){
		
		// The text is: first fixed sentence, city, second fixed sentence, the comment and a full
		// stop; a third sentence is added only for the car transport mode (compared ignoring
		// case), and the closing sentence with the store link always follows.
		String des = getString(R.string.fb_sharing_text1) + " " + 
						city + " " +
						getString(R.string.fb_sharing_text2) + " " +
						comment_ediText.getText().toString() + ". ";
		
		if(transport_mode.equalsIgnoreCase(getString(R.string.transport_mode_car)))
			des += getString(R.string.fb_sharing_text3) + " ";
		
			des += getString(R.string.fb_sharing_text4)+ 
						" https://play.google.com/store/apps/details?id=fr.elnobex.urway&hl=en";
		
		String mes =  getString(R.string.app_name);
		
		// A valid session posts right away. Otherwise loginToFacebook runs: a session that it
		// restores comes back here, and a new sign-in's callback builds the same text and posts it.
		if(facebook.isSessionValid()){
			postToWall(des,mes);
        }
        else
          loginToFacebook();
		
	}
	
	/**
	 * Restores the token and expiry saved in this activity's private preferences, where a 0 expiry
	 * means none was saved, before asking whether the session is valid; only then does it start a
	 * sign-in asking for the publish_stream permission.
	 */
	public void loginToFacebook() {

		  mPrefs = getPreferences(MODE_PRIVATE);
		  String access_token = mPrefs.getString("access_token", null);
		  long expires = mPrefs.getLong("access_expires", 0);

		  if (access_token != null) {
		    facebook.setAccessToken(access_token);
		  }

		  if (expires != 0) {
		    facebook.setAccessExpires(expires);
		  }

		  if (!facebook.isSessionValid()) {
		    facebook.authorize(this,
		      new String[] { "publish_stream" },
		      new Facebook.DialogListener() {

		        // A cancelled sign-in ends the share without telling the user.
		        @Override
		        public void onCancel() {
		        }

		        @Override
		        public void onComplete(Bundle values) {
		          // Saving the new token and expiry lets the next share restore the session here
		          // without signing in again.
		          SharedPreferences.Editor editor = mPrefs.edit();
		          editor.putString("access_token", facebook.getAccessToken());
		          editor.putLong("access_expires", facebook.getAccessExpires());
		          editor.commit();
		          
		          String des = getString(R.string.fb_sharing_text1) + " " + 
							city + " " +
							getString(R.string.fb_sharing_text2) + " " +
							comment_ediText.getText().toString() + ". ";
		  		
		  		if(transport_mode.equalsIgnoreCase(getString(R.string.transport_mode_car)))
		  			des +=  getString(R.string.fb_sharing_text3) + " ";
		  		
		  			des += getString(R.string.fb_sharing_text4) + 
		  						" https://play.google.com/store/apps/details?id=fr.elnobex.urway&hl=en";
		  		
		  		String mes =  getString(R.string.app_name);
		  		
		          postToWall(des,mes);
		        }

		        // Sign-in errors are swallowed, so the share just does not happen.
		        @Override
		        public void onFacebookError(FacebookError error) {
		        }

		        @Override
		        public void onError(DialogError e) {
		        }

		      });
		  } else {
		    // The restored session is valid, so the text is built and posted at once.
		    callFacebookSharing(null);
		  }
		 }
	
	/**
	 * Opens the Facebook feed dialog with the built text as description and the app name as title;
	 * all four listener callbacks are empty, so the outcome of the post is not acted on.
	 */
	private void postToWall(String des,String mes) {
		
		Bundle parameters = new Bundle();
		parameters.putString("description", des);
		parameters.putString("link", "http://app-site.example");
		parameters.putString("name", mes);
		facebook.dialog(SelectTimerActivity.this, "feed", parameters, new Facebook.DialogListener() {

		              @Override
		              public void onCancel() {
		            	  
		              }

		              @Override
		              public void onComplete(Bundle values) {
		            	  
		              }

		              @Override
		              public void onError(DialogError e) {
		            	 
		              }

		              @Override
		              public void onFacebookError(FacebookError e) {

		              }});
		}

	/**
	 * currTime keeps the unpadded current time for onTimeSet to parse, and the picker opens at the
	 * current hour and minute.
	 */
	public void callSetTime(View v){
		DateTime now = DateTime.now();
			
			currTime = now.getHourOfDay() + ":" + now.getMinuteOfHour();
			RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
		               .newInstance(SelectTimerActivity.this,now.getHourOfDay(), now.getMinuteOfHour(), true);
			
			// With a frame in the layout the picker is added as an embedded fragment; otherwise it
			// is shown as a dialog, under the same tag in both cases.
			if (mHasDialogFrame) {
	            getSupportFragmentManager().beginTransaction()
	                    .add(R.id.frame, timePickerDialog, FRAG_TAG_TIME_PICKER)
	                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	                    .commit();
	        } else {
	            timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
	        }
			
	}
	
	/**
	 * onPreExecute runs on the UI thread and shows a blocking progress view, doInBackground sends
	 * the update on a worker thread, and onPostExecute closes the progress view again.
	 */
	private class UpdateSituationDoInBackgrd extends AsyncTask<Void, Void, Void> {

			JSONObject jsonObj;
	        String response;
	        
	        private ProgressDialog processDialog;

	        public UpdateSituationDoInBackgrd() { }
	        
	        @Override
			protected void onPreExecute() {
	        	
				// setContentView comes after show() because ProgressDialog installs its own layout
				// when first shown, which would replace a layout set earlier; the dim flag is
				// cleared so the screen behind stays undimmed.
				processDialog = new ProgressDialog(context);
				processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
				processDialog.show();
				processDialog.setCancelable(false);
				processDialog.setContentView(R.layout.progress_bar_layout);
				
					// A location is treated as unusable when it is null, the string "0", or has a
					// latitude or longitude of zero; a negative one, west of Greenwich or south of
					// the equator, is kept. In those cases the GPSTracker values are used instead.
					// postDataUpdateSituation repeats the same check on the background thread.
					Log.d("latitude", "====" + latitude + "----" + longitude);
					// Fall back to GPSTracker when no usable location is known yet
					if((latitude == null || latitude.equals("0") || longitude == null || longitude.equals("0")
							|| Double.parseDouble(latitude) == 0.0 || Double.parseDouble(longitude) == 0.0)) {

						// The GPSTracker values are used as they come, whatever it reports.
						GPSTracker gps = new GPSTracker(context);
						latitude = "" + gps.getLatitude();
						longitude = "" + gps.getLongitude();
				}
					
					Log.d("latitude", "===|=" + latitude + "----" + longitude);					
		        
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				postDataUpdateSituation();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Closed only if still showing, since the activity may already have moved on.
				if(processDialog.isShowing()) {
					processDialog.dismiss();
				}
			 }
			
			/**
			 * Builds and sends the POST on the worker thread, then handles the reply in a second
			 * try block so that a failed request and a bad reply both end in an alert.
			 */
			public void postDataUpdateSituation() {

		        try {

		        	if((latitude == null || latitude.equals("0") || longitude == null || longitude.equals("0")
							|| Double.parseDouble(latitude) == 0.0 || Double.parseDouble(longitude) == 0.0)) {

						GPSTracker gps = new GPSTracker(context);
						latitude = "" + gps.getLatitude();
						longitude = "" + gps.getLongitude();
						
					}
		        	
		        	// start_time is always the moment of sending, zero-padded, such as "14:07",
		        	// whatever leave_time holds.
		        	DateTime now = DateTime.now();
					//create a DecimalFormat instance and specify the pattern
					DecimalFormat df = new DecimalFormat("00"); 
					String hour = df.format(now.getHourOfDay());
					String min = df.format(now.getMinuteOfHour());
					String start_time = hour + ":" + min;
					
					
			    	// The endpoint is the root URL resource followed by the update path resource.
			    	String url = getString(R.string.root_url) + getString(R.string.update_situation_url);
		            
					HashMap<String, String> postParameters = new HashMap<String, String>();
					postParameters.put("session", PreferenceManager.getSessionID(SelectTimerActivity.this.context));
					postParameters.put("latitude",latitude);
					postParameters.put("longitude",longitude);
					postParameters.put("situation",situation);
					postParameters.put("transport_mode",transport_mode);
					postParameters.put("mode",mode);
					postParameters.put("leave_time",leavingTime);
					postParameters.put("start_time",start_time);
					postParameters.put("radius",""+radius);
					// The comment text travels under the key direction.
					postParameters.put("direction",""+comment_ediText.getText().toString());
					
					
						// Runs on the AsyncTask worker thread. If the post or the JSON parse
						// throws, jsonObj stays null and the next block fails inside its own
						// catch, which tells the user; the screen does not change.
						response = jsonFunctions.postToUrl(url, postParameters);
	                
						jsonObj = new JSONObject(response);
						
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        
		        try{
		        	// Success must be the exact string "true"; the user field is read as a string
		        	// and reparsed, so it works whether the server sends an array or a string
		        	// holding one.
		        	if(jsonObj.getString("success").equals("true") ){
		        		
		        		JSONArray userJsonArr = new JSONArray(jsonObj.getString("user"));
		    			
		    			for(int i=0; i < userJsonArr.length(); i++){
		    				
		    				JSONObject userObj = userJsonArr.getJSONObject(i);
		    					// Only keys present in the reply overwrite stored preferences;
		    					// missing keys leave the earlier values in place.
		    					if(userObj.has("id_user")) PreferenceManager.setUserId(userObj.getString("id_user"),context);
		    					if(userObj.has("firstname")) PreferenceManager.setFirstName(userObj.getString("firstname"),context);
		    					if(userObj.has("lastname")) PreferenceManager.setLastName(userObj.getString("lastname"),context);
		    					if(userObj.has("email")) PreferenceManager.setEmail(userObj.getString("email"),context);
		    					if(userObj.has("age")) PreferenceManager.setAge(userObj.getString("age"),context);
		    					if(userObj.has("session")) PreferenceManager.setSessionID(userObj.getString("session"),context);
		    					
		    					if(userObj.has("FB_friends_count")) PreferenceManager.setFB_Friends_Count(userObj.getString("FB_friends_count"),context);
		    		 		
		    					if(userObj.has("latitude")) PreferenceManager.setLatitude(userObj.getString("latitude"),context);
		    		    		if(userObj.has("longitude")) PreferenceManager.setLongitude(userObj.getString("longitude"),context);
		    		    		if(userObj.has("longitude")) PreferenceManager.setLongitude(userObj.getString("longitude"),context);
		    		    		
		    					if(userObj.has("profile_image")) PreferenceManager.setUserPhoto(userObj.getString("profile_image"),context);
		    					if(userObj.has("situation")) PreferenceManager.setSituation(userObj.getString("situation"),context);
		    					if(userObj.has("transport_mode")) PreferenceManager.setTransportMode(userObj.getString("transport_mode"),context);
		    					if(userObj.has("leave_time")) PreferenceManager.setLeaveTime(userObj.getString("leave_time"),context);
		    					if(userObj.has("start_time")) PreferenceManager.setStartTime(userObj.getString("start_time"),context);
		    					if(userObj.has("end_time")) PreferenceManager.setEndTime(userObj.getString("end_time"),context);
		    					
		    					if(userObj.has("comment")) PreferenceManager.setComment(userObj.getString("comment"),context);
		    					
		    					if(userObj.has("current_latitude")) PreferenceManager.setCurrentLatitude(userObj.getString("current_latitude"),context);
		    		    		if(userObj.has("current_longitude")) PreferenceManager.setCurrentLongitude(userObj.getString("current_longitude"),context);
		    					if(userObj.has("is_favorite")) PreferenceManager.setIsFavorite(userObj.getString("is_favorite"),context);
		    					
		    					if(userObj.has("message_notification")) PreferenceManager.setMessageNotification(userObj.getString("message_notification"),context);
		    					if(userObj.has("unread_admin_message")) PreferenceManager.setUnread_Admin_Message(userObj.getString("unread_admin_message"),context);
		    					if(userObj.has("user_sticker")) PreferenceManager.setUserSticker(userObj.getString("user_sticker"),context);
		    					
		    					
		    					// Started inside the loop, so one NearByUsersActivity is launched
		    					// per user object; request code 2 is what onActivityResult checks.
		    					Intent intent = new Intent(SelectTimerActivity.this, NearByUsersActivity.class);
		    					startActivityForResult(intent,2);
		    				}
		        	 } else {
		         		
		         		// Any other reply carries a message, shown on the UI thread because this
		         		// code runs on the worker thread.
		         		final String message = jsonObj.getString("message");
		         			
		         			runOnUiThread(new Runnable() {
		    					
		         				@Override
		        				public void run() {
		         					CommonMethods.showAlert(context,message);
		    					}
		         			});
		                    
		             }
		        }catch (Exception e) {
		            e.printStackTrace();
		            // No reply, or one that could not be read: the user is told the update failed.
		            runOnUiThread(new Runnable() {

		            	@Override
		            	public void run() {
		            		CommonMethods.showAlert(context, getString(R.string.server_error));
		            	}
		            });
		        }
	}
			

	}
	/**
	 * Every result goes to authorizeCallback so that a Facebook sign-in started from this screen
	 * can finish; a result code 2 for request 2 from NearByUsersActivity also closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		facebook.authorizeCallback(requestCode, resultCode, data);
		
		if (requestCode == 2 && resultCode == 2) {
			this.finish();
		}
		
	}

}
