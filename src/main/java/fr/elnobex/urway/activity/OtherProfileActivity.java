/*
 * Shows another user's profile, fetched from the server, and lets the viewer star or unstar that
 * user or open a chat with them. onCreate reads userId and name from the Intent, sets up the views
 * and action bar, then starts GetUserDetailsDoInBackgrd. That task posts the session and user id,
 * copies each returned field into the activity's fields and, back on the UI thread, fills in the
 * photo, sticker, age and common friends line and the star. Each star image starts
 * AddAndRemoveDoInBackgrd, and the shared isAddFavorite field tells that task whether to add or
 * remove. Without a connection the screen alerts and closes at start, or only alerts on a star
 * click.
 */
package fr.elnobex.urway.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;
import fr.elnobex.urway.ui.CustomTypefaceSpan;
import fr.elnobex.urway.ui.RoundedTransform;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherProfileActivity extends BaseFragmentActivity {
	ImageView user_image,user_sticker_image,user_sticker_image1;
	TextView name_tv,user_sticker_tv, friends_common_tv;
	Context context;
	Activity activity;
	String FB_friends_count, mutual_friends_count,unread_admin_message;
	/**
	 * The user's details as strings, null until the details task finds the matching key. The
	 * server may also send the literal text "null", which the display code treats like an empty
	 * value for the photo, sticker, age and friends count.
	 */
	String userId, name, firstName, lastName, email, age, sessionId,
			latitude, longitude, profileImgUrl, situation, transport_mode,
			leave_time, start_time, end_time, comment, current_latitude,
			current_longitude, is_favorite, message_notification,
			user_sticker,user_sticker_image_link,user_sticker_image_url, user_sticker_type;
	Button contact_btn;
	JsonFunctions jsonFunctions;
	ProgressBar progressBar;
	RelativeLayout whole_layout;
	ImageView fav_image,fav_inactive_image;
	/**
	 * Set by the star click handlers on the UI thread before a task starts, and read by that
	 * task's postData on a background thread: true posts to the add URL, false to the remove URL.
	 */
	boolean isAddFavorite = false;
	/**
	 * Label drawable loaded in onCreate; its bitmap width sizes the sticker padding once the
	 * details are shown.
	 */
	BitmapDrawable bd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.other_user_profile_layout);
		
		bd=(BitmapDrawable)getResources().getDrawable(R.drawable.label);
		user_image=(ImageView)findViewById(R.id.user_image);
		user_sticker_image=(ImageView)findViewById(R.id.user_sticker_image);
		user_sticker_image1=(ImageView)findViewById(R.id.user_sticker_image1);
		name_tv=(TextView)findViewById(R.id.name_tv);
		user_sticker_tv=(TextView)findViewById(R.id.user_sticker_tv);
		friends_common_tv=(TextView)findViewById(R.id.friends_common_tv);
		contact_btn=(Button)findViewById(R.id.contact_btn);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		whole_layout=(RelativeLayout)findViewById(R.id.whole_layout);
		
		fav_image=(ImageView)findViewById(R.id.fav_active);
		fav_inactive_image=(ImageView)findViewById(R.id.fav_inactive);
		
		context=this;
		activity=this;
		jsonFunctions = new JsonFunctions(context);
		// userId and name come only from these extras and are passed on unchanged to the server
		// requests and the chat screen.
		if (getIntent().getExtras() != null) {
			userId = getIntent().getStringExtra("userId");
			name = getIntent().getStringExtra("name");
		}
		ActionBar ab = getSupportActionBar();
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		SpannableStringBuilder SS = new SpannableStringBuilder(name);
		// The span runs from 0 to the name's length, so the whole title is drawn in robotoBold.
		SS.setSpan(new CustomTypefaceSpan("", robotoBold), 0, SS.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		setTitle(SS);

		name_tv.setTypeface(robotoBlack);
		user_sticker_tv.setTypeface(robotoMedium);
		contact_btn.setTypeface(robotoMedium);
		friends_common_tv.setTypeface(robotoRegular);
		// The home icon is looked up by its framework id, or by its own id in the compatibility
		// action bar of older releases, and closes the screen directly when clicked.
		ImageView home = (ImageView) findViewById(android.R.id.home);
		if (home == null)
			home = (ImageView) findViewById(R.id.abs__home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ===== Call Web service
		if (InternetConnection.isConnected(context)) {
			new GetUserDetailsDoInBackgrd().execute();
		} else {
			// With no connection the details are never requested; the screen shows the message and
			// closes.
			CommonMethods.showAlertAndFinish(context,
					getString(R.string.no_internet));
		}
		// The filled star is visible when the user is already a favourite, so clicking it removes.
		// The flag must be set before execute so that postData takes the right branch.
		fav_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (InternetConnection.isConnected(context)) {
				isAddFavorite = false;
				new AddAndRemoveDoInBackgrd().execute();
				}
				else
				{
					CommonMethods.showAlert(context, getString(R.string.no_internet));
				}
			}
		});
		

		// The empty star adds the user, by the same steps with the flag set to true.
		fav_inactive_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (InternetConnection.isConnected(context)) {
				isAddFavorite = true;
				new AddAndRemoveDoInBackgrd().execute();
				}
				else
				{
					CommonMethods.showAlert(context, getString(R.string.no_internet));
				}
			}
		});
		

	}

	/**
	 * Opens the chat with from set to contact. name and profileImgUrl carry whatever the details
	 * task has set so far: before it finishes, the image URL is still null and name is the Intent
	 * value.
	 */
	public void callContact(View v) {
		Intent intent = new Intent(OtherProfileActivity.this, ChatActivity.class);
		intent.putExtra("from", "contact");
		intent.putExtra("userId", userId);
		intent.putExtra("name", name);
		intent.putExtra("profileImgUrl", profileImgUrl);
		
		startActivity(intent);
	}

	/**
	 * Reuses the shared options menu, hiding the own-profile item and showing the favourites and
	 * info items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);
		menu.findItem(R.id.menu_my_profile).setVisible(false);
		menu.findItem(R.id.menu_favorite).setVisible(true);
		menu.findItem(R.id.menu_info).setVisible(true);

		return true;
	}

	/**
	 * Both handled items open another screen and return true; any other item goes to the base
	 * activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

		case R.id.menu_favorite:
			result = true;
			Intent intent = new Intent(OtherProfileActivity.this,
					FavouriteUsersActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_info:
			result = true;
			Intent intent1 = new Intent(OtherProfileActivity.this,
					InfoActivity.class);
			startActivity(intent1);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Adds or removes this user as a favourite, depending on isAddFavorite, and then swaps which
	 * star is visible once the server has accepted the change.
	 */
	private class AddAndRemoveDoInBackgrd extends AsyncTask<Void, Void, Void> {
		/**
		 * Made non-cancelable so the back key cannot dismiss it while the request runs; only
		 * onPostExecute dismisses it.
		 */
		private ProgressDialog processDialog;
		JSONObject jsonObj;
		String response;
		/**
		 * Becomes true only when the server answers success "true". It stays false on a false
		 * answer, a network error or unparsable text.
		 */
		boolean accepted = false;

		@Override
		protected void onPreExecute() {
			// Show Loading
			processDialog = new ProgressDialog(context);
			// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
			processDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			processDialog.show();
			processDialog.setCancelable(false);
			processDialog.setContentView(R.layout.progress_bar_layout);
		}

		@Override
		protected Void doInBackground(Void... params) {
			postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hide Loading
			if (processDialog.isShowing()) {
				processDialog.dismiss();
			}
			runPostExecute();
		}

		public void postData() {
			try {
				// Both branches post the same session and id_user pair and differ only in the path
				// appended to root_url.
				if (isAddFavorite) {
					String url = getString(R.string.root_url)
							+ getString(R.string.add_favorites_url);

					HashMap<String, String> postParams = new HashMap<String, String>();
					postParams.put("session",
							PreferenceManager.getSessionID(context));
					postParams.put("id_user", userId);

					response = jsonFunctions.postToUrl(url, postParams);
					jsonObj = new JSONObject(response);
					if (jsonObj != null) {
						// A refused change shows the server's message through runOnUiThread, since
						// postData runs on the background thread.
						if (jsonObj.getString("success").equals("false")) {
							final String message = jsonObj
									.getString("message");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									CommonMethods.showAlert(context, message);
								}
							});
						}
					}
				} else {
					String url = getString(R.string.root_url)
							+ getString(R.string.remove_favorites_url);

					HashMap<String, String> postParams = new HashMap<String, String>();
					postParams.put("session",
							PreferenceManager.getSessionID(context));
					postParams.put("id_user", userId);

					response = jsonFunctions.postToUrl(url, postParams);
					jsonObj = new JSONObject(response);
					if (jsonObj != null) {
						if (jsonObj.getString("success").equals("false")) {
							final String message = jsonObj
									.getString("message");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									CommonMethods.showAlert(context, message);
								}
							});
						}
					}
				}
				// Reached only if the request and parsing both succeeded. Any exception above
				// skips it, leaving accepted false with no alert shown.
				accepted = jsonObj.getString("success").equals("true");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void runPostExecute() {
			// isAddFavorite still holds the value set when the click happened. It is cleared only
			// after an add. A request that failed, threw or was refused leaves the stars as they
			// are.
			if (!accepted)
				return;
			if (isAddFavorite) {
				isAddFavorite = false;
				fav_image.setVisibility(View.VISIBLE);
				fav_inactive_image.setVisibility(View.GONE);
			} else {
				fav_image.setVisibility(View.GONE);
				fav_inactive_image.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads this user's details with the same dialog pattern as the favourite task, then fills the
	 * layout when done.
	 */
	private class GetUserDetailsDoInBackgrd extends AsyncTask<Void, Void, Void> {
		private ProgressDialog processDialog;
		JSONObject jsonObj;
		String response;

		@Override
		protected void onPreExecute() {
			// Show Loading
			processDialog = new ProgressDialog(context);
			processDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			processDialog.show();
			processDialog.setCancelable(false);
			processDialog.setContentView(R.layout.progress_bar_layout);
		}

		@Override
		protected Void doInBackground(Void... params) {
			postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hide Loading
			if (processDialog.isShowing()) {
				processDialog.dismiss();
			}
			runPostExecute();
		}

		public void postData() {
			try {
				String url = getString(R.string.root_url)
						+ getString(R.string.getuserdetails_url);

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("session",
						PreferenceManager.getSessionID(context));
				postParams.put("id_user", userId);

				// The request carries the viewer's session from the preferences together with the
				// viewed user's id.
				response = jsonFunctions.postToUrl(url, postParams);
				jsonObj = new JSONObject(response);
				// new JSONObject never returns null. Malformed or null response text throws
				// instead, which is caught below, and the screen then says so and closes.
				if (jsonObj != null) {
					// Only a success of "true" is read. Any other value shows the server's message
					// but leaves the screen open, and runPostExecute still runs with the fields
					// left null.
					if (jsonObj.getString("success").equals("true")) {
						if (jsonObj.has("user")) {
							// The user value must be array text. Each object in it overwrites the
							// fields it has keys for, so with several entries the last one wins
							// per key, and a key missing from it keeps the earlier value.
							JSONArray userJsonArr = new JSONArray(jsonObj
									.getString("user"));
							for (int i = 0; i < userJsonArr.length(); i++) {
								JSONObject userObj = userJsonArr
										.getJSONObject(i);
								if (userObj.has("firstname") ) {
									firstName = userObj
											.getString("firstname");

								}
								if (userObj.has("lastname")) {
									lastName = userObj
											.getString("lastname");
								}
								if (userObj.has("email")) {
									email = userObj
											.getString("email");
								}
								if (userObj.has("age") ) {
									age = userObj
											.getString("age");
								}
								if (userObj.has("session") ) {
									sessionId = userObj
											.getString("session");
								}
								if (userObj.has("FB_friends_count") ) {
									FB_friends_count = userObj
											.getString("FB_friends_count");
								}
								if (userObj.has("latitude") ) {
									latitude = userObj
											.getString("latitude");
								}
								if (userObj.has("longitude") ) {
									longitude = userObj
											.getString("longitude");
								}
								if (userObj.has("profile_image") ) {
									profileImgUrl = userObj
											.getString("profile_image");
								}
								if (userObj.has("situation") ) {
									situation = userObj
											.getString("situation");
								}
								if (userObj.has("transport_mode") ) {
									transport_mode = userObj
											.getString("transport_mode");
								}
								if (userObj.has("leave_time") ) {
									leave_time = userObj
											.getString("leave_time");
								}
								if (userObj.has("start_time") ) {
									start_time = userObj
											.getString("start_time");
								}
								if (userObj.has("end_time") ) {
									end_time = userObj
											.getString("end_time");
								}
								if (userObj.has("comment") ) {
									comment = userObj
											.getString("comment");
								}
								if (userObj.has("current_latitude") ) {
									current_latitude = userObj
											.getString("current_latitude");
								}
								if (userObj.has("current_longitude") ) {
									current_longitude = userObj
											.getString("current_longitude");
								}
								if (userObj.has("is_favorite") ) {
									is_favorite = userObj
											.getString("is_favorite");
								}
								System.out.println("FavORITE:" + is_favorite);
								if (userObj.has("message_notification") ) {
									message_notification = userObj
											.getString("message_notification");
								}
								if (userObj.has("unread_admin_message") ) {
									unread_admin_message = userObj
											.getString("unread_admin_message");
								}
								if (userObj.has("user_sticker") ) {
									user_sticker = userObj
											.getString("user_sticker");
								}
								if (userObj.has("user_sticker_type") ) {
									user_sticker_type = userObj
											.getString("user_sticker_type");
								}
								if (userObj.has("mutual_friends_count") ) {
									mutual_friends_count = userObj
											.getString("mutual_friends_count");
								}
								// The label bitmap width tells which density bucket is in use
								BitmapDrawable bd=(BitmapDrawable)getResources().getDrawable(R.drawable.label);
								// The width must match exactly: 284, 189 and 84 each pick their
								// own sticker key, and any other width falls back to the xhdpi
								// key. If the chosen key is absent, user_sticker_image_url keeps
								// its earlier value, which is null on the first entry.
								if(bd.getBitmap().getWidth()==284) 
								{
									if (userObj.has("android_sticker_image_s4"))
									{
										Log.d("Image", "===S4");
										user_sticker_image_url=userObj
												.getString("android_sticker_image_s4");
									}
								}
								
								else if(bd.getBitmap().getWidth()==189) 
								{
									if (userObj.has("android_sticker_image_s3")) 
									{
										Log.d("Image", "===S3");
										user_sticker_image_url=userObj
												.getString("android_sticker_image_s3");
									}
								}
								else if(bd.getBitmap().getWidth()==84) 
								{
									if (userObj.has("android_sticker_image_hdpi")) 
									{
										Log.d("Image", "===hdpi");
										user_sticker_image_url=userObj
												.getString("android_sticker_image_hdpi");
									}
								}
								else
								{
									if (userObj.has("android_sticker_image_xhdpi"))
									{
										Log.d("Image", "===xhdpi");
										user_sticker_image_url=userObj
												.getString("android_sticker_image_xhdpi");
									}
									
								}
								
							}
						}
					} else {
						final String message = jsonObj.getString("message");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CommonMethods.showAlert(context, message);
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// The details could not be fetched or read: the screen says so and closes.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonMethods.showAlertAndFinish(context, getString(R.string.server_error));
					}
				});
			}
		}

		/**
		 * Runs on the UI thread after postData, even when postData failed or was refused. The
		 * whole block sits in one try, so any exception stops the steps after it.
		 */
		public void runPostExecute() {
			try {
				// The layout is made visible whatever the outcome of the request.
				whole_layout.setVisibility(View.VISIBLE);
				// The photo frame takes the default picture's intrinsic size, so the placeholder
				// and the rounded download fill the same area.
				user_image.getLayoutParams().width=getResources().getDrawable(R.drawable.profile_no_image).getIntrinsicWidth();
				user_image.getLayoutParams().height=getResources().getDrawable(R.drawable.profile_no_image).getIntrinsicHeight();
				if (profileImgUrl != null) {
					// An empty URL or the literal "null" means no photo: the spinner is hidden and
					// the frame keeps the default look.
					if (profileImgUrl.length() == 0
							|| profileImgUrl.equals("null")) {
						progressBar.setVisibility(View.GONE);
					} else {
						// The same default picture serves as placeholder and error image, and both
						// callbacks hide the spinner, so it disappears whether or not the download
						// succeeds.
						Picasso
								.with(activity)
								.load(profileImgUrl)
								.placeholder(
										getResources().getDrawable(
												R.drawable.profile_no_image))
								.resize(300, 300).centerCrop()
								.transform(new RoundedTransform(180, 0))
								.error(getResources().getDrawable(
												R.drawable.profile_no_image))
								.noFade().into(user_image,
										new com.squareup.picasso.Callback() {

											@Override
											public void onSuccess() {
												progressBar
														.setVisibility(View.GONE);
											}

											@Override
											public void onError() {
												progressBar
														.setVisibility(View.GONE);

											}
										});
					}
				} else {
					progressBar.setVisibility(View.GONE);
				}
				// The title keeps the name passed in the Intent, while the button and header
				// switch to the first name from the server when it has one. ChatActivity receives
				// whichever of the two is current.
				if (firstName != null) {
					name = firstName;
					contact_btn.setText(getString(R.string.contact) + " "
							+ name);
					name_tv.setText(name);
				}
				// Sticker text is set only for a real value; otherwise the view keeps its layout
				// visibility.
				if (user_sticker != null && user_sticker.length() != 0
						&& !user_sticker.equals("null")) {
					user_sticker_tv.setText(user_sticker);
					user_sticker_tv.setVisibility(View.VISIBLE);
				}
				
				// A user_sticker_type missing from the details response shows the sticker as for
				// any situation other than sober.
				if(getString(R.string.situation_sober).equals(user_sticker_type))
				{
					user_sticker_image.setVisibility(View.GONE);
					user_sticker_image1.setVisibility(View.VISIBLE);
					Picasso.with(activity).load(user_sticker_image_url).noFade().into(user_sticker_image1,new com.squareup.picasso.Callback() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							
						}
					});
					// The padding scales with the label width. For a width of 84 this gives 168
					// pixels on the right and 21 at the bottom.
					user_sticker_image1.setPadding( 0, 0, (int)( bd.getBitmap().getWidth()*2 ), bd.getBitmap().getWidth()/4 );
					
				}else
				{
					user_sticker_image.setVisibility(View.VISIBLE);
					user_sticker_image1.setVisibility(View.GONE);
					Picasso.with(activity).load(user_sticker_image_url).noFade().into(user_sticker_image, new com.squareup.picasso.Callback() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							
						}
					});
					// For a label width of 84: left (int)(84*1.7) = 142 and bottom 84/2 = 42
					// pixels.
					user_sticker_image.setPadding( (int)(bd.getBitmap().getWidth()*1.7), 0,0, (int)( bd.getBitmap().getWidth()/2 ));
				}
				
				// Builds the age and common friends line, leaving out an age or count that is
				// null, empty, "null" or "0". For example, age "25" and count "3" give 25, the age
				// label, a dash, 3 and the plural label, while count "1" uses the singular label.
				// If both are left out, the text stays as it was.
				if (age != null) {
					if (!age.equals("null") && age.length() != 0
							&& !age.equals("0")) {
						if (mutual_friends_count != null && !mutual_friends_count.equals("null")
								&& mutual_friends_count.length() != 0
								&& !mutual_friends_count.equals("0")) {
							// parseInt throws on non-numeric text; the catch below then skips
							// every step after it, the star setup included.
							if (Integer.parseInt(mutual_friends_count) > 1) {
								friends_common_tv.setText(age + " "
										+ getString(R.string.age) + " - "
										+ mutual_friends_count + " "
										+ getString(R.string.common_friends));
							} else {
								friends_common_tv.setText(age + " "
										+ getString(R.string.age) + " - "
										+ mutual_friends_count + " "
										+ getString(R.string.common_friend));
							}
						} else {
							friends_common_tv.setText(age + " "
									+ getString(R.string.age));
						}

					} else {
						if (mutual_friends_count != null && !mutual_friends_count.equals("null")
								&& mutual_friends_count.length() != 0
								&& !mutual_friends_count.equals("0")) {
							if (Integer.parseInt(mutual_friends_count) > 1) {
								friends_common_tv
										.setText(mutual_friends_count
												+ " "
												+ getString(R.string.common_friends));
							} else {
								friends_common_tv
										.setText(mutual_friends_count
												+ " "
												+ getString(R.string.common_friend));
							}
						}

					}
				} else {
					if (mutual_friends_count != null && !mutual_friends_count.equals("null")
							&& mutual_friends_count.length() != 0
							&& !mutual_friends_count.equals("0")) {
						if (Integer.parseInt(mutual_friends_count) > 1) {
							friends_common_tv.setText(mutual_friends_count
									+ " "
									+ getString(R.string.common_friends));
						} else {
							friends_common_tv.setText(mutual_friends_count
									+ " "
									+ getString(R.string.common_friend));
						}
					}
				}
				// Only a value equal to the no string, ignoring case, shows the empty star;
				// anything else shows the filled one. A null is_favorite throws here, and the
				// stars keep their layout visibility.
				if (is_favorite
						.equalsIgnoreCase(getString(R.string.no))) {
					fav_image.setVisibility(View.GONE);
					fav_inactive_image.setVisibility(View.VISIBLE);
				} else {
					fav_image.setVisibility(View.VISIBLE);
					fav_inactive_image.setVisibility(View.GONE);
				}

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
