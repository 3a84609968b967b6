/*
 * Shows the current user's favourite users in a list fetched from the server and keeps refreshing
 * it while the screen is in the foreground. onResume starts a GetFavoritesDoInBackground task. Its
 * background step posts the stored session ID and parses the JSON reply into a new list. Its UI
 * step swaps that list into the shared field, switches between the list and the empty-state text,
 * and schedules the next fetch. The isDestroyed and isPolling flags, written by the lifecycle
 * callbacks and by the scheduled runnable, decide whether that chain goes on. Tapping a row opens
 * a chat with that user.
 */
package fr.elnobex.urway.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.bean.FavouriteUsers;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteUsersActivity extends BaseFragmentActivity{

	Activity activity;
	ListView listView;
	TextView no_data_tv;
	/**
	 * Set by onPause and onDestroy and cleared by onResume; the scheduled refresh reads it to stop
	 * the chain once the screen is no longer in the foreground.
	 */
	boolean isDestroyed = false;
	/**
	 * True while a fetch or its scheduled follow-up is pending, so that onResume starts no second
	 * polling chain.
	 */
	boolean isPolling = false;
	Context context;

	JsonFunctions jsonFunctions;

	/**
	 * runPostExecute replaces this whole reference, on the UI thread, with the list that the
	 * background task built. The adapter reads the field on every call, so it sees the new list
	 * after notifyDataSetChanged.
	 */
	ArrayList<FavouriteUsers> favoriteUerList = new ArrayList<FavouriteUsers>();

	FavouriteUsersListAdapater favouriteUsersListAdapater;

	/**
	 * Only the first fetch after onCreate shows the blocking progress dialog; each scheduled
	 * refresh sets this to false before starting, and nothing sets it back to true except
	 * onCreate.
	 */
	boolean flagprogress = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_user_layout);
		context = this;
		activity = this;
		jsonFunctions = new JsonFunctions(context);
		listView = (ListView) findViewById(R.id.messageListView);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		// The adapter starts over the empty list, so getCount returns 0 and nothing is drawn until
		// the first fetch completes.
		favouriteUsersListAdapater = new FavouriteUsersListAdapater();
		listView.setAdapter(favouriteUsersListAdapater);
		no_data_tv.setTypeface(robotoRegular);
		flagprogress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isDestroyed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isDestroyed = false;
		// A resume starts a new fetch, which then reschedules itself, unless the chain from before
		// the pause is still pending. With no connection, the screen shows an alert and closes
		// instead of showing stale data.
		if(InternetConnection.isConnected(context)){
			if(!isPolling){
				isPolling = true;
				new GetFavoritesDoInBackground().execute();
			}
		}else{
			CommonMethods.showAlertAndFinish(context, getString(R.string.no_internet));
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);
		menu.findItem(R.id.menu_info).setVisible(true);
		return true;
	}

	/**
	 * Profile and info items start their activities and count as handled; any other item goes to
	 * the base class, and its return value is passed on.
	 */
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean isConsumed = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.menu_my_profile:
			intent = new Intent(FavouriteUsersActivity.this, MyProfileActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_info:
			intent = new Intent(FavouriteUsersActivity.this, InfoActivity.class);
			startActivity(intent);
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return isConsumed;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	/**
	 * One fetch cycle; each instance runs once, and a new instance is created for every refresh.
	 */
	private class GetFavoritesDoInBackground extends AsyncTask<Void, Void, Void>{

		String response;

		JSONObject jsonObj;

		private ProgressDialog processDialog ;

		/**
		 * Stays null unless the reply had success "true" and a "user" key, which tells
		 * runPostExecute to keep the current list.
		 */
		ArrayList<FavouriteUsers> fetchedList;

		@Override
		protected void onPreExecute() {
			// The dialog is non-dimming and cannot be dismissed by the user; it is shown only on a
			// first fetch.
			if (flagprogress){
				processDialog = new ProgressDialog(context);
				processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				processDialog.show();
				processDialog.setCancelable(false);
				processDialog.setContentView(R.layout.progress_bar_layout);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				postData();
			} catch (Exception e) {
				e.printStackTrace();
				if(processDialog.isShowing()){
					processDialog.dismiss();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// processDialog exists only when flagprogress was true at onPreExecute, hence the null
			// check.
			if(processDialog != null && processDialog.isShowing())
				processDialog.dismiss();

			// The new list is shown before the next timer is scheduled, so the 8 second gap counts
			// from when each result appears.
			runPostExecute();

			try{
				// Refresh the list every 8 seconds while the screen is visible, without the progress dialog
				Handler h = new Handler();
				// The Handler is created in onPostExecute, which runs on the UI thread, so the
				// runnable also runs there and may start the next task.
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						// isPolling becomes false when the chain ends (no connection, or paused),
						// which lets the next onResume start a new chain. If the screen resumed
						// before this fires, isDestroyed is false again and this chain carries on,
						// and onResume did not start a second one.
						isPolling = InternetConnection.isConnected(context) && !isDestroyed;
						if(InternetConnection.isConnected(context)){
							if(!isDestroyed){
								flagprogress = false;
								new GetFavoritesDoInBackground().execute();
							}
						}
					}
				}, 8*1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * Runs on the background thread. The list is built only when the reply has success
		 * "true" and a "user" key. On a network error, a null response, malformed JSON or success
		 * not "true", the exception is logged and the previous list stays on screen.
		 */
		public void postData() {
			try{
				// The endpoint is the concatenation of two string resources; the session ID is the
				// only posted parameter.
				String finalUrl = getString(R.string.root_url)+ getString(R.string.getfavorites_url);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("session", PreferenceManager.getSessionID(context));
				response = jsonFunctions.postToUrl(finalUrl, map);
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				jsonObj = new JSONObject(response);
				if (jsonObj != null	&& jsonObj.getString("success").equals("true")) {
					jsonObj = new JSONObject(response);
					if (jsonObj.has("user")) {
						fetchedList = new ArrayList<FavouriteUsers>();
						// Reading "user" as a string and parsing it again accepts either a JSON
						// array or a string holding one, since getString on an array returns its
						// JSON text.
						JSONArray userJsonArr=new JSONArray(jsonObj.getString("user"));
						for (int i = 0; i < userJsonArr.length(); i++) {
							JSONObject userObj = userJsonArr.getJSONObject(i);
							FavouriteUsers favUser = new FavouriteUsers();
							// Each field is copied only when its key is present; values are read
							// with getString, so a numeric distance of 120 arrives as "120".
							if(userObj.has("id_user")){
								favUser.setUserId(userObj.getString("id_user"));
							}
							if(userObj.has("firstname")){
								favUser.setFirstName(userObj.getString("firstname"));
							}
							if(userObj.has("lastname")){
								favUser.setLastName(userObj.getString("lastname"));
							}
							if(userObj.has("email")){
								favUser.setEmail(userObj.getString("email"));
							}
							if(userObj.has("age")){
								favUser.setAge(userObj.getString("age"));
							}
							if(userObj.has("session")){
								favUser.setSessionID(userObj.getString("session"));
							}
							if(userObj.has("FB_friends_count")){
								favUser.setFbFriendsCount(userObj.getString("FB_friends_count"));
							}
							if(userObj.has("latitude")){
								favUser.setLatitude(userObj.getString("latitude"));
							}
							if(userObj.has("longitude")){
								favUser.setLongitude(userObj.getString("longitude"));
							}

							if(userObj.has("longitude")){
								favUser.setLongitude(userObj.getString("longitude"));
							}
							if(userObj.has("profile_image")){
								favUser.setProfileImage(userObj.getString("profile_image"));
							}
							if(userObj.has("situation")){
								favUser.setSituation(userObj.getString("situation"));
							}
							if(userObj.has("transport_mode")){
								favUser.setTransportMode(userObj.getString("transport_mode"));
							}

							if(userObj.has("leave_time")){
								favUser.setLeaveTime(userObj.getString("leave_time"));
							}
							if(userObj.has("start_time")){
								favUser.setStartTime(userObj.getString("start_time"));
							}
							if(userObj.has("end_time")){
								favUser.setEndTime(userObj.getString("end_time"));
							}
							if(userObj.has("comment")){
								favUser.setComment(userObj.getString("comment"));
							}
							if(userObj.has("current_latitude")){
								favUser.setCurrentLatitude(userObj.getString("current_latitude"));
							}
							if(userObj.has("current_longitude")){
								favUser.setCurrentLongitude(userObj.getString("current_longitude"));
							}
							if(userObj.has("id_favorite")){
								favUser.setIdFavorite(userObj.getString("id_favorite"));
							}
							if(userObj.has("message_notification")){
								favUser.setMessageNotification(userObj.getString("message_notification"));
							}
							if(userObj.has("distance")){
								favUser.setDistance(userObj.getString("distance"));
							}
							if(userObj.has("unread_admin_message")){
								favUser.setUnread_Admin_Message(userObj.getString("unread_admin_message"));
							}
							if(userObj.has("favorite_unread_message_count")){
								favUser.setMessageNotificationCount(userObj.getString("favorite_unread_message_count"));
							}
							if(userObj.has("user_sticker")){
								favUser.setUserSticker(userObj.getString("user_sticker"));
							}
							// If an element fails to parse, the catch below ends the loop, and the
							// entries added before it are still shown by runPostExecute.
							fetchedList.add(favUser);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void runPostExecute() {

			// A null list means the fetch failed; a successful reply with an empty "user" array
			// gives an empty list, which shows the empty-state text.
			if (fetchedList != null) {
				favoriteUerList = fetchedList;
			}
			if (favoriteUerList.size()>0) {
				listView.setVisibility(View.VISIBLE);
				no_data_tv.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				no_data_tv.setVisibility(View.VISIBLE);
			}

			favouriteUsersListAdapater.notifyDataSetChanged();
		}
	}

	/**
	 * Rows are drawn straight from the outer favoriteUerList field, so replacing that field and
	 * notifying is enough to refresh the list.
	 */
	public class FavouriteUsersListAdapater extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return favoriteUerList.size();
		}

		/**
		 * Returns the position rather than the bean; getView reads the list itself.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so badge, comment
			// and progress-bar visibility always start from the layout defaults, with nothing
			// carried over from a recycled row.
			convertView = inflater.inflate(R.layout.favorite_user_list_item, parent, false);
			String fullName = "";
			final TextView name_tv = (TextView)convertView.findViewById(R.id.user_name_tv);
			TextView distance_tv = (TextView)convertView.findViewById(R.id.distance_tv);
			final ImageView user_image = (ImageView)convertView.findViewById(R.id.user_image);
			TextView count_message = (TextView)convertView.findViewById(R.id.count_message);
			TextView message_tv = (TextView)convertView.findViewById(R.id.message_tv);
			final ProgressBar myProgressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
			final FavouriteUsers favUsers = favoriteUerList.get(position);

			String firstName = favUsers.getFirstName();
			String lastName = favUsers.getLastName();
			final String profileImgUrl = favUsers.getProfileImage();
			name_tv.setTypeface(robotoBlack);
			distance_tv.setTypeface(robotoLight);
			distance_tv.setTextColor(Color.parseColor("#1f0f3e"));

			// First "Ana" and last "Lee" give "Ana Lee"; a null last name gives "Ana"; a null
			// first name with last "Lee" gives " Lee"; both null give "", which leaves the
			// layout's default text.
			if(firstName != null){
				fullName = firstName;
			}
			if(lastName != null){
				fullName = fullName + " "+ lastName;
			}

			if(fullName !=null && !fullName.equals("null") && fullName.length()>0){
				name_tv.setText(fullName);
			}
			final String name = fullName;
			// The badge is hidden when the count is null or exactly "0"; any other text, such as
			// "3", is shown as is.
			if(favUsers.getMessageNotificationCount() != null && !favUsers.getMessageNotificationCount().equals("0")){
				count_message.setVisibility(View.VISIBLE);
				count_message.setText(favUsers.getMessageNotificationCount());
			}else{
				count_message.setVisibility(View.GONE);
			}

			if(favUsers.getComment() != null && favUsers.getComment().length() >0){
				message_tv.setVisibility(View.VISIBLE);
				// Unescapes each escaped slash, then removes every backslash. For example, "a\/b"
				// becomes "a/b".
				message_tv.setText(favUsers.getComment().replace("\\/", "/").replace("\\", ""));
			}else{
				message_tv.setVisibility(View.GONE);
			}

			// A distance of "120" is displayed as "120m"; null, empty or the literal "null" leaves
			// the view's default text.
			if(favUsers.getDistance() != null && favUsers.getDistance().length() != 0 && !favUsers.getDistance().equals("null")){
				distance_tv.setText(favUsers.getDistance() + "m");
			}

			// The image is resized to 120x120 and centre-cropped; the row's progress bar is hidden
			// when the load succeeds or fails, or at once when there is no usable URL.
			if(profileImgUrl != null){
				if(profileImgUrl.length() != 0 && !profileImgUrl.equals("null")){
					Picasso.with(activity).load(profileImgUrl).resize(120, 120).centerCrop().into(user_image,new Callback() {

						@Override
						public void onSuccess() {
							myProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							myProgressBar.setVisibility(View.GONE);
						}
					});
				}else{
					myProgressBar.setVisibility(View.GONE);
				}
			}else{
				myProgressBar.setVisibility(View.GONE);
			}

			// The click opens ChatActivity with the source tag "contact", the user's ID, the name
			// built above and the profile image URL.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("from", "contact");
						intent.putExtra("userId", favUsers.getUserId());
						intent.putExtra("name", name);
						intent.putExtra("profileImgUrl", favUsers.getProfileImage());
						startActivity(intent);
					
				}
			});
			return convertView;
		}
	}
}
