package fr.elnobex.urway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.bean.Discussions;
import fr.elnobex.urway.bean.NearByUsers;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;
import fr.elnobex.urway.ui.RoundedTransform;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearByUsersActivity extends BaseFragmentActivity {

	ListView near_by_user_listview;
	Context  context;
	Activity  activity;
	NearByUsersListAdapater nearByUsersListAdapter;
	ArrayList<NearByUsers> nearByUsersList = new ArrayList<NearByUsers>();
	ArrayList<NearByUsers> tempNearByUsersList = new ArrayList<NearByUsers>();
	JsonFunctions jsonFunctions;
	LinearLayout all_user_header,messagerie_header;
	boolean isLoadedInitialNearByAPI = false;
	boolean isDestroyed = false;
	/**
	 * True while a count request or its scheduled follow-up is pending, so that onResume starts no
	 * second polling chain.
	 */
	boolean isPolling = false;
	TextView heading1_tv,heading2_tv,heading1_tv1,heading2_tv1;
	Button valider_btn;

	int unread_message_count;

	RelativeLayout nearbyLayout,messageLayout;
	DiscussionListAdapater discussionListAdapter;
	ListView messagerie_list_view;
	TextView no_data_tv,no_data_tv1,message_count_tv,message_count_tv1;
	ArrayList<Discussions> discussionList = new ArrayList<Discussions>();
	ProgressBar progressBar,progressBar1;

	ImageView user_image,loader;
	RelativeLayout loaderLayout;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_by_users_list_layout);
		context      = this; 
		activity     = this;
		jsonFunctions = new JsonFunctions(context);
		near_by_user_listview = (ListView)findViewById(R.id.nearbyusersListView);
		messagerie_list_view = (ListView)findViewById(R.id.messageListView);
		heading1_tv = (TextView)findViewById(R.id.all_users_tv);
		heading2_tv = (TextView)findViewById(R.id.messagerie_tv);
		heading1_tv1 = (TextView)findViewById(R.id.all_users_tv1);
		heading2_tv1 = (TextView)findViewById(R.id.messagerie_tv1);
		valider_btn = (Button)findViewById(R.id.valider_btn);
		all_user_header = (LinearLayout)findViewById(R.id.all_user_header);
		messagerie_header = (LinearLayout)findViewById(R.id.message_header);
		messageLayout = (RelativeLayout)findViewById(R.id.messageLayout);
		nearbyLayout = (RelativeLayout)findViewById(R.id.nearbyLayout);
		message_count_tv = (TextView)findViewById(R.id.message_count_tv);
		message_count_tv1 = (TextView)findViewById(R.id.message_count_tv1);
		no_data_tv = (TextView)findViewById(R.id.no_data_tv);
		no_data_tv1 = (TextView)findViewById(R.id.no_data_tv1);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		user_image   = (ImageView)findViewById(R.id.user_image);
		loader   = (ImageView)findViewById(R.id.loader);
		loaderLayout = (RelativeLayout)findViewById(R.id.loaderLayout);
		
		//============Rotating loader animation while nearby users are loading=========== 
		Animation myRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		loader.startAnimation(myRotation);
		progressBar.setVisibility(View.VISIBLE);
		//=======================================END===============================================
		//====================================Load user photo with placeholder image ====================
		@SuppressWarnings("deprecation")
		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.profile_no_image);
		Log.d("Width","==="+bd.getBitmap().getWidth());
		String profileImgUrl = PreferenceManager.getUserPhoto(context);
		// A missing, empty or literal "null" photo URL leaves the layout's default image in place.
		if(profileImgUrl != null && profileImgUrl.length() !=0 && !profileImgUrl.equals("null")){
			Picasso.with(activity)
			.load(profileImgUrl)
			.placeholder(getResources().getDrawable(R.drawable.profile_no_image))
			.resize(bd.getBitmap().getWidth(), bd.getBitmap().getHeight())
			.centerCrop()
			.transform(new RoundedTransform(400, 0))
			.error(getResources().getDrawable(R.drawable.profile_no_image))
			.noFade()
			.into(user_image,new Callback() {

				@Override
				public void onError() {


				}

				@Override
				public void onSuccess() {
					
						
					
				}
			});

		}
		//=============================================================================

		nearByUsersListAdapter  = new NearByUsersListAdapater();
		discussionListAdapter   = new DiscussionListAdapater(); 
		near_by_user_listview.setAdapter(nearByUsersListAdapter);
		messagerie_list_view.setAdapter(discussionListAdapter);
		
		heading1_tv.setTypeface(robotoBlack);
		heading2_tv.setTypeface(robotoBlack);
		heading1_tv1.setTypeface(robotoBlack);
		heading2_tv1.setTypeface(robotoBlack);
		no_data_tv.setTypeface(robotoRegular);
		no_data_tv1.setTypeface(robotoRegular);
		valider_btn.setTypeface(robotoMedium);
		message_count_tv.setTypeface(avenirBlack);
		message_count_tv1.setTypeface(avenirBlack);


		// Without a connection the activity shows an alert and finishes, so the nearby-users
		// refresh chain is never started.
		if(InternetConnection.isConnected(context)){
			new GetNearByUsersDoInBackgrd(true).execute();
		}else{
			CommonMethods.showAlertAndFinish(context,getString(R.string.no_internet));
		}


		heading1_tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nearbyLayout.setVisibility(View.VISIBLE);
				messageLayout.setVisibility(View.GONE);
				all_user_header.setVisibility(View.VISIBLE);
				messagerie_header.setVisibility(View.GONE);

			}
		});

		heading2_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nearbyLayout.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
				all_user_header.setVisibility(View.GONE);
				messagerie_header.setVisibility(View.VISIBLE);

				if(InternetConnection.isConnected(context)){
					
					// Discussions are fetched again on every switch to this tab.
					new GetAllDiscussionsDoInBackgrd().execute();
				}else{

					CommonMethods.showAlert(context,getString(R.string.no_internet));
				}
			}
		});

		valider_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(InternetConnection.isConnected(context))
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
					builder1.setTitle(context.getResources().getString(R.string.app_name));
					builder1.setMessage(getString(R.string.chat_message));
					builder1.setCancelable(true);
					// The negative button is the one that ends the chat session. The positive
					// button only dismisses the dialog.
					builder1.setNegativeButton(context.getResources().getString(R.string.chat_close).toUpperCase(),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							if(InternetConnection.isConnected(context))
							{

								// Closing the session is fire-and-forget. Its response is not
								// read, and the activity finishes after one second with result
								// code 2 whatever the outcome.
								new CloseSessionDoInBackgrd().execute();

								// The one-second delay gives the close request a head start before
								// the activity finishes. Finishing does not wait for the request
								// to complete.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										Intent intent = new Intent();
										setResult(2, intent);
										finish();

									}
								}, 1000);

							}
							else
							{
								CommonMethods.showAlert(context, getString(R.string.no_internet));
							}
						}
					});
					builder1.setPositiveButton(context.getResources().getString(R.string.chat_keep),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					});

					AlertDialog alert11 = builder1.create();
					alert11.show();
				}else{

					CommonMethods.showAlert(context,getString(R.string.no_internet));
				}
			}
		});
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions,menu);
		menu.findItem(R.id.menu_favorite).setVisible(true);
		menu.findItem(R.id.menu_info).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case android.R.id.home:{
			callDialog();
			break;
		}
		case R.id.menu_my_profile:{
			Intent i = new Intent(NearByUsersActivity.this,
					MyProfileActivity.class);
			startActivity(i);
			break;
		}

		case R.id.menu_favorite:{
			Intent intent = new Intent(this, FavouriteUsersActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.menu_info:{

			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);

			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The destroyed flag is cleared on each resume so that scheduled follow-ups keep running
		// while the activity is visible.
		isDestroyed = false;
		// Without the isPolling check, every resume would add another eight-second chain alongside
		// the one still pending.
		if(!isPolling && InternetConnection.isConnected(context)){
			isPolling = true;
			new getNotificationCountDoInBackgrd().execute();
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	public void callDialog(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle(context.getResources().getString(R.string.app_name));
		builder1.setMessage(getString(R.string.quit_session));
		builder1.setCancelable(true);
		// The negative button confirms quitting. The positive "cancel" button keeps the session
		// open.
		builder1.setNegativeButton(
				context.getResources().getString(R.string.ok).toUpperCase(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {


						if(InternetConnection.isConnected(context))
						{

							new CloseSessionDoInBackgrd().execute();

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent();
									setResult(2, intent);
									finish();

								}
							}, 1000);

						}else{

							CommonMethods.showAlert(context,getString(R.string.no_internet));

						}

					}
				});
		builder1.setPositiveButton(
				context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}


	@Override
	public void onBackPressed() {
		// Back goes through the same quit dialog as the home button, so leaving always closes the
		// server session first.
		callDialog();
	}

	private class CloseSessionDoInBackgrd extends AsyncTask<Void, Void, Void>{

		JSONObject jsonObj;
		private ProgressDialog processDialog;
		String response=null;

		public CloseSessionDoInBackgrd(){
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void...paramss){
			postData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
		}

		public void postData(){
			try{
				String cancelSession = getString(R.string.root_url) + getString(R.string.cancel_session_url)+"session="+PreferenceManager.getSessionID(context);
				response = jsonFunctions.callWebService(cancelSession); 
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}


	//==============================Nearby Users API Call=====================================================//
	private class GetNearByUsersDoInBackgrd extends AsyncTask<Void,Void,Void>{

		JSONObject jsonObj;
		String response;
		boolean flag = false;

		/**
		 * The flag is true only for the first load from onCreate, which shows progressBar1. The
		 * five-second refreshes pass false and update the list silently.
		 */
		public GetNearByUsersDoInBackgrd(boolean flag) {

			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// The temporary list is refilled off the UI thread. The adapter only reads
			// nearByUsersList, which is replaced on the UI thread in runPostExecute, so the list
			// never shows a half-parsed response.
			tempNearByUsersList.clear();
			
			if(flag){
				progressBar1.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void...paramss)	{
			try{
				
				postData();
			}catch(Exception e){
				e.printStackTrace();
				progressBar1.setVisibility(View.GONE);
				loaderLayout.setVisibility(View.INVISIBLE);
				user_image.setVisibility(View.INVISIBLE);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result){

			runPostExecute();
		}

		public void postData(){
			try{
				String near_by_users_url = getString(R.string.root_url)+getString(R.string.near_by_users_url);
				HashMap<String,String> map=new HashMap<String,String>();

				map.put("session", PreferenceManager.getSessionID(context));
				response = jsonFunctions.postToUrl(near_by_users_url, map);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			try{
				// With no response, constructing the JSONObject throws and is caught below. The
				// temporary list stays empty and runPostExecute restores the previous users.
				jsonObj=new JSONObject(response);
				if(jsonObj!=null && jsonObj.getString("success").equals("true")){
					jsonObj=new JSONObject(response);
					String current_time = null;
					String current_user_end_time = null;
					if(jsonObj.has("current_time")){
						current_time=jsonObj.getString("current_time");
					}
					if(jsonObj.has("unread_message_count")){
						// A non-numeric count throws here and ends parsing for this round, so no
						// user from this response is added.
						unread_message_count=Integer.parseInt(jsonObj.getString("unread_message_count"));
					}
					if(jsonObj.has("current_user_end_time")){
						current_user_end_time=jsonObj.getString("current_user_end_time");
					}
					if(jsonObj.has("user")){
						// The "user" value is read back as JSON text and parsed again into an
						// array.
						JSONArray userJsonArr = new JSONArray(jsonObj.getString("user"));
						
						for(int i=0; i <userJsonArr.length(); i++){
							JSONObject userObj=userJsonArr.getJSONObject(i);
							NearByUsers nearUser = new NearByUsers();

							if(userObj.has("id_user")){
								nearUser.setUserId(userObj.getString("id_user"));
							}
							if(userObj.has("firstname")){
								nearUser.setFirstName(userObj.getString("firstname"));
							}
							if(userObj.has("lastname")){
								nearUser.setLastName(userObj.getString("lastname"));
							}
							if(userObj.has("email")){
								nearUser.setEmail(userObj.getString("email"));
							}
							if(userObj.has("age")){
								nearUser.setAge(userObj.getString("age"));
							}
							if(userObj.has("session")){
								nearUser.setSessionID(userObj.getString("session"));
							}
							if(userObj.has("FB_friends_count")){
								nearUser.setFbFriendsCount(userObj.getString("FB_friends_count"));
							}
							if(userObj.has("latitude")){
								nearUser.setLatitude(userObj.getString("latitude"));
							}
							if(userObj.has("longitude")){
								nearUser.setLongitude(userObj.getString("longitude"));
							}
							if(userObj.has("longitude")){
								nearUser.setLongitude(userObj.getString("longitude"));
							}
							if(userObj.has("profile_image")){
								nearUser.setProfileImage(userObj.getString("profile_image"));
							}
							if(userObj.has("situation")){
								nearUser.setSituation(userObj.getString("situation"));
							}
							if(userObj.has("transport_mode")){
								nearUser.setTransportMode(userObj.getString("transport_mode"));
							}
							if(userObj.has("leave_time")){
								nearUser.setLeaveTime(userObj.getString("leave_time"));
							}
							if(userObj.has("start_time")){
								nearUser.setStartTime(userObj.getString("start_time"));
							}
							if(userObj.has("end_time")){
								nearUser.setEndTime(userObj.getString("end_time"));
							}
							if(userObj.has("comment")){
								nearUser.setComment(userObj.getString("comment"));
							}
							if(userObj.has("current_latitude")){
								nearUser.setCurrentLatitude(userObj.getString("current_latitude"));
							}
							if(userObj.has("current_longitude")){
								nearUser.setCurrentLongitude(userObj.getString("current_longitude"));
							}
							if(userObj.has("is_favorite")){
								nearUser.setIsFavorite(userObj.getString("is_favorite"));
							}
							if(userObj.has("message_notification")){
								nearUser.setMessageNotification(userObj.getString("message_notification"));
							}
							if(userObj.has("distance")){
								nearUser.setDistance(userObj.getString("distance"));
							}
							if(userObj.has("unread_admin_message")){
								nearUser.setUnread_Admin_Message(userObj.getString("unread_admin_message"));
							}
							if(userObj.has("user_sticker")){
								nearUser.setUserSticker(userObj.getString("user_sticker"));
							}
							// The response-level times are copied into every user, so each row
							// carries them without the whole response.
							nearUser.setCurrent_time(current_time);
							nearUser.setCurrent_user_end_time(current_user_end_time);
							tempNearByUsersList.add(nearUser);
						}
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();            
			}
		}

		public void runPostExecute(){
			// A request that failed keeps the users already shown.
			if(response == null)
				tempNearByUsersList.addAll(nearByUsersList);
			progressBar.setVisibility(View.GONE);
			progressBar1.setVisibility(View.GONE);
			if(tempNearByUsersList.size() > 0){
				near_by_user_listview.setVisibility(View.VISIBLE);
				no_data_tv.setVisibility(View.GONE);
				loaderLayout.setVisibility(View.INVISIBLE);
				user_image.setVisibility(View.INVISIBLE);
			}
			else{
				near_by_user_listview.setVisibility(View.GONE);
				no_data_tv.setVisibility(View.VISIBLE);
				// The loader is made visible only if it is not already on screen. Repeated empty
				// results therefore leave its rotation alone.
				if(!loaderLayout.isShown()){
					loaderLayout.setVisibility(View.VISIBLE);
					user_image.setVisibility(View.VISIBLE);
				}
				
			}
			nearByUsersListAdapter.notifyDataSetChanged();
			if(!isLoadedInitialNearByAPI){
				isLoadedInitialNearByAPI = true;
				
			}	

			// The adapter's list is swapped only here, on the UI thread, after parsing has
			// finished.
			if(tempNearByUsersList.size() > 0){
				nearByUsersList.clear();
				nearByUsersList.addAll(tempNearByUsersList);
			}
			else
				nearByUsersList.clear();

			nearByUsersListAdapter.notifyDataSetChanged();
			
			// Poll again for nearby users every 5 seconds while the activity is alive
			try{
				// Each finished request schedules the next one, so exactly one refresh chain runs
				// from onCreate. The Handler is created in onPostExecute on the main thread, so
				// the next task is also started from the main thread. The chain stops only once
				// isDestroyed is set.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(!isDestroyed)
							new GetNearByUsersDoInBackgrd(false).execute();
					}
				}, 5000);

			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	//=========================================END===========================================================//

	public class NearByUsersListAdapater extends BaseAdapter{

		private LayoutInflater  inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return nearByUsersList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. The user at that position is read from nearByUsersList.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so no text, visibility or image from a
			// recycled row carries over.
			View view = inflater.inflate(R.layout.near_by_users_list_item, parent,false);
			try{
				String name="";
				String fullName="";
				TextView name_tv =(TextView)view.findViewById(R.id.name_tv);
				TextView leaving_time_tv =(TextView)view.findViewById(R.id.leaving_time_tv);
				TextView friends_count_tv =(TextView)view.findViewById(R.id.friends_count_tv);
				TextView distance_tv=(TextView)view.findViewById(R.id.distance_tv);
				ImageView user_image = (ImageView)view.findViewById(R.id.user_image);

				ImageView fav_image = (ImageView)view.findViewById(R.id.fav_image);
				final ProgressBar myProgressBar =(ProgressBar)view.findViewById(R.id.progressBar);


				final NearByUsers nearusers = nearByUsersList.get(position);
				String firstName  = nearusers.getFirstName();
				String lastName   = nearusers.getLastName();
				final String profileImgUrl = nearusers.getProfileImage();

				name_tv.setTypeface(robotoBlack);
				leaving_time_tv.setTypeface(robotoMedium);
				friends_count_tv.setTypeface(avenirBlack);
				distance_tv.setTypeface(robotoMedium);

				// Only the first name is shown and passed to the profile screen. A first name of
				// "null" leaves the name view unset.
				if(firstName != null)
					fullName=firstName;
				if(fullName != null && !fullName.equals("null") && fullName.length()>0){
					name_tv.setText(fullName);
				}

				name = fullName;

				if(nearusers.getLeaveTime() != null ){
					String text1="";
					String text2="";
					// Leave times are shown as hours "h" minutes. "14:30" becomes "14h30", "8h15"
					// stays "8h15", "00:45" becomes "0h45", and "14h" splits into one part and
					// shows "14h". A value with neither ':' nor 'h' is shown as leaving
					// immediately.
					if(nearusers.getLeaveTime().contains(":") || nearusers.getLeaveTime().contains("h")){

						String leaveTime =  nearusers.getLeaveTime();
						String [] timeParts = leaveTime.split(":");
						// A colon split with fewer than two parts means the separator is 'h', so
						// the value is split again on 'h'.
						if(timeParts.length < 2){
							timeParts = leaveTime.split("h");
						}
						if(timeParts.length!=0){
							if(timeParts[0].equals("00"))
								timeParts[0] = "0";
							text1 = getString(R.string.je_pars_a) + " ";
							text2 = timeParts[0]+"h"+(timeParts.length > 1 ? timeParts[1] : "");

							leaving_time_tv.setText(text1+text2,  TextView.BufferType.SPANNABLE);
							Spannable s = (Spannable)leaving_time_tv.getText();
							// Only the time part is coloured. The span runs from the end of the
							// prefix text to the end of the whole string.
							int start = text1.length();
							int end   = start + text2.length();

							s.setSpan(new ForegroundColorSpan(Color.parseColor("#fe3e6d")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							leaving_time_tv.setText(s);
						}
					}else{
						 text1 = getString(R.string.je_pars) + " ";
						 text2 = getString(R.string.immediately);

					
					leaving_time_tv.setText(text1+text2,  TextView.BufferType.SPANNABLE);

					// With BufferType.SPANNABLE, getText returns the view's own Spannable. The
					// span therefore shows without calling setText again.
					Spannable s = (Spannable)leaving_time_tv.getText();
					int start = text1.length();
					int end   = start + text2.length();

					s.setSpan(new ForegroundColorSpan(Color.parseColor("#fe3e6d")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}	


				// A non-empty comment takes the place of the friend count. A null, empty or "null"
				// comment falls back to the count. A count of "1" uses the singular word, "2" or
				// more the plural, and "0" or empty hides the field.
				if(nearusers.getComment() == null){
					if(nearusers.getFbFriendsCount().length() != 0 && !nearusers.getFbFriendsCount().equals("")  && !nearusers.getFbFriendsCount().equals("0")){

						// A non-numeric count throws here. The exception is caught at the end of
						// getView, and the row is returned with only the fields set so far.
						int friendCount = Integer.parseInt(nearusers.getFbFriendsCount());
						if(friendCount > 1){
							friends_count_tv.setText(nearusers.getFbFriendsCount()+" "+getString(R.string.amis));
						}
						else
							friends_count_tv.setText(nearusers.getFbFriendsCount()+" "+getString(R.string.ami));

					}else{

						friends_count_tv.setVisibility(View.GONE);
					}
				}else{
					if(nearusers.getComment().length() != 0 && !nearusers.getComment().equals("null"))
					{
						// Escaped slashes are unescaped first, then any remaining backslashes are
						// dropped. For example, `10h\/gare\"` becomes `10h/gare"`.
						friends_count_tv.setText(nearusers.getComment().replace("\\/", "/").replace("\\", ""));
					}
					else{

						if(nearusers.getFbFriendsCount().length() != 0 && !nearusers.getFbFriendsCount().equals("")  && !nearusers.getFbFriendsCount().equals("0")){

							int friendCount = Integer.parseInt(nearusers.getFbFriendsCount());
							if(friendCount > 1){
								friends_count_tv.setText(nearusers.getFbFriendsCount()+" "+getString(R.string.amis));
							}
							else
								friends_count_tv.setText(nearusers.getFbFriendsCount()+" "+getString(R.string.ami));

						}else{

							friends_count_tv.setVisibility(View.GONE);
						}

					}
				}	


				if(nearusers.getDistance() != null && nearusers.getDistance().length() != 0 && !nearusers.getDistance().equals("null")){

					distance_tv.setText(nearusers.getDistance()+"m");

				}

				// Any value other than "no" shows the favourite star.
				if(nearusers.getIsFavorite().equals("no")){
					fav_image.setVisibility(View.INVISIBLE);
				}else{
					fav_image.setVisibility(View.VISIBLE);
				}


				// The row spinner is hidden once the image loads or fails, and at once when there
				// is no usable URL.
				if(profileImgUrl != null ){
					if(profileImgUrl.length() != 0 && !profileImgUrl.equals("null")){
						Picasso.with(activity)
						.load(profileImgUrl)
						.resize(120, 120)
						.centerCrop()
						.into(user_image,new Callback() {

							@Override
							public void onError() {
								myProgressBar.setVisibility(View.GONE);

							}

							@Override
							public void onSuccess() {
								myProgressBar.setVisibility(View.GONE);

							}
						});
					}else{
						myProgressBar.setVisibility(View.GONE);
					}
				}else{
					myProgressBar.setVisibility(View.GONE);
				}


				// A final copy is needed so that the anonymous click listener can capture the
				// name.
				final String name1 = name;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context, OtherProfileActivity.class);
						intent.putExtra("userId", nearusers.getUserId());

						intent.putExtra("name", name1);
						startActivity(intent);

					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	private class getNotificationCountDoInBackgrd extends AsyncTask<Void,Void,Void>{

		JSONObject jsonObj;
		String response;

		@Override
		protected void onPreExecute() {


		}
		@Override
		protected Void doInBackground(Void... params) {

			postData();
			return null;
		}
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Void result) {

			// unread_message_count is written both by the nearby-users parse and by this task's
			// postData. The badge shows whichever value was written last. A failed request leaves
			// the previous count in place.
			if(unread_message_count > 0){
				message_count_tv.setVisibility(View.VISIBLE);
				message_count_tv1.setVisibility(View.VISIBLE);
				message_count_tv.setText(Integer.toString(unread_message_count));
				message_count_tv1.setText(Integer.toString(unread_message_count));
			}
			else {
				message_count_tv.setVisibility(View.GONE);
				message_count_tv1.setVisibility(View.GONE);
			}
			
			// Poll the unread message count every 8 seconds while the activity is alive
			try{
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The flag is recomputed on every tick. Losing the connection or destroying
					// the activity ends the chain and clears isPolling, so a later onResume can
					// start a fresh one.
					isPolling = InternetConnection.isConnected(context) && !isDestroyed;
					if(isPolling)
						new getNotificationCountDoInBackgrd().execute();
				}
			}, 8000);

			} catch(Exception ex){
				ex.printStackTrace();
			}
		}

		public void postData() {
			try{
				String get_count = getString(R.string.root_url)+getString(R.string.get_count);
				HashMap<String,String> map=new HashMap<String,String>();

				map.put("session", PreferenceManager.getSessionID(context));
				response = jsonFunctions.postToUrl(get_count, map);



				// A null response makes this constructor throw. The exception is caught below and
				// the stored counts stay as they were.
				jsonObj=new JSONObject(response);
				if(jsonObj.getString("success").equals("true")){
					JSONArray userJsonArr = new JSONArray(jsonObj.getString("notifications"));

					for(int i=0; i <userJsonArr.length(); i++){
						JSONObject userObj=userJsonArr.getJSONObject(i);

						
						// Every entry in "notifications" overwrites both the stored count and the
						// field, so the last entry carrying the key wins. Counts are saved as
						// strings in PreferenceManager.
						if(userObj.has("unread_message_count")){
							PreferenceManager.setUnreadMessageCount(userObj.getString("unread_message_count"), context);
							unread_message_count = userObj.getInt("unread_message_count");
						}

						if(userObj.has("favorite_unread_message_count")){

							PreferenceManager.setFavoriteUnreadMessageCount(userObj.getString("favorite_unread_message_count"), context);

						}

					}
				}
			}
			catch (Exception e){
				e.printStackTrace();            
			}
		}

	}


	private class GetAllDiscussionsDoInBackgrd extends AsyncTask<Void, Void, Void>{

		JSONObject jsonObj;
		private ProgressDialog processDialog;
		String response=null;
		ArrayList<Discussions> fetchedList = new ArrayList<Discussions>();


		public GetAllDiscussionsDoInBackgrd(){
			processDialog	= new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			

			// The progress dialog appears without dimming the screen behind it.
			processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			processDialog.show();
			processDialog.setCancelable(false);
			// The custom layout is set after show(), because the ProgressDialog builds its own
			// content when it is first shown. Being modal and not cancelable, the dialog keeps a
			// second discussions fetch from starting while this one runs.
			processDialog.setContentView(R.layout.progress_bar_layout);

			// Old discussions are removed before the fetch, so the list stays empty while loading.
			// It is refilled only from fetchedList once the request has finished.
			if(discussionList.size()!=0)
				discussionList.clear();
			discussionListAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void...paramss){
			postData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			if(processDialog.isShowing()){
				processDialog.dismiss();
			}
			runPostExecute();


		}

		/**
		 * When no response arrives, or "success" is not "true", fetchedList stays empty and the
		 * "no data" text is shown.
		 */
		public void postData(){
			try{
				String login_api = getString(R.string.root_url) + getString(R.string.get_all_discussions_url);
				HashMap<String,String> map=new HashMap<String,String>();

				map.put("session", PreferenceManager.getSessionID(context));
				map.put("id_user", PreferenceManager.getUserId(context));

				response=jsonFunctions.postToUrl(login_api, map);
			} catch (Exception e){
				e.printStackTrace();
			}
			try{
				if(response != null){
					jsonObj=new JSONObject(response);
					if(jsonObj.getString("success").equals("true")){
						jsonObj=new JSONObject(response);
						if(jsonObj.has("discussions")){
							JSONArray userJsonArr = new JSONArray(jsonObj.getString("discussions"));

							for(int i=0; i <userJsonArr.length(); i++){
								JSONObject userObj=userJsonArr.getJSONObject(i);

								Discussions   discussions = new Discussions();
								if(userObj.has("id_user")){
									discussions.setUserId(userObj.getString("id_user"));
								}
								if(userObj.has("id_discussion")){
									discussions.setDiscussionID(userObj.getString("id_discussion"));
								}
								if(userObj.has("firstname")){
									discussions.setFirstName(userObj.getString("firstname"));
								}
								if(userObj.has("lastname")){
									discussions.setLastName(userObj.getString("lastname"));
								}
								if(userObj.has("profile_image")){
									discussions.setProfileImage(userObj.getString("profile_image"));
								}
								if(userObj.has("message")){
									discussions.setMessage(userObj.getString("message"));
								}
								if(userObj.has("message_status")){
									discussions.setMessageStatus(userObj.getString("message_status"));
								}
								if(userObj.has("is_favorite")){
									discussions.setIsFavorite(userObj.getString("is_favorite"));
								}
								if(userObj.has("distance")){
									discussions.setDistance(userObj.getString("distance"));
								}

								fetchedList.add(discussions);

							}
						}
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();            
			}
		}

		public void runPostExecute() {
			// The discussions were gathered off the UI thread; they are shown from here.
			discussionList.addAll(fetchedList);
			Log.i("Size",Integer.toString(discussionList.size()));
			messageLayout.setVisibility(View.VISIBLE);
			discussionListAdapter.notifyDataSetChanged();
			if(discussionList.size() > 0){
				no_data_tv1.setVisibility(View.GONE);
				valider_btn.setVisibility(View.VISIBLE);
			}
			else {
				no_data_tv1.setVisibility(View.VISIBLE);
				valider_btn.setVisibility(View.GONE);
			}

		}

	}

	public class DiscussionListAdapater extends BaseAdapter{

		private LayoutInflater  inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return discussionList.size();
		}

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
			View view = inflater.inflate(R.layout.messages_list_item, parent,false);

			String name ="";
			TextView name_tv = (TextView)view.findViewById(R.id.name_tv);
			TextView message_tv = (TextView)view.findViewById(R.id.message_tv);
			TextView distance_tv = (TextView)view.findViewById(R.id.distance_tv);
			ImageView user_image =(ImageView)view.findViewById(R.id.user_image);
			ImageView fav_image =(ImageView)view.findViewById(R.id.fav_image);
			final ProgressBar myProgressBar =(ProgressBar)view.findViewById(R.id.progressBar);



			final Discussions discussion = discussionList.get(position);


			String firstName = discussion.getFirstName();
			String lastName1 = discussion.getLastName();
			String profileImgUrl = discussion.getProfileImage();

			name_tv.setTypeface(robotoBlack);
			message_tv.setTypeface(robotoMedium);
			distance_tv.setTypeface(robotoLight);

			// A missing first name with a present last name gives a leading space, for example "
			// Martin".
			if(firstName != null)
				name=firstName;
			if(lastName1 != null)
				name=name+" "+lastName1;

			if(name != null && !name.equals("null") && name.length()>0){
				name_tv.setText(name);
			}

			distance_tv.setTextColor(Color.parseColor("#280090"));
			
			
			
			if(discussion.getDistance() != null && discussion.getDistance().length() != 0 && !discussion.getDistance().equals("null")){
				distance_tv.setText(discussion.getDistance()+"m");
			}

			if(discussion.getMessage() != null && discussion.getMessage().length() != 0 && !discussion.getMessage().equals("null")){
				message_tv.setText(discussion.getMessage());
			}

			if(discussion.getIsFavorite().equals("no")){
				fav_image.setVisibility(View.INVISIBLE);
			}else{
				fav_image.setVisibility(View.VISIBLE);
			}
			if(profileImgUrl != null ){
				if(profileImgUrl.length() != 0 && !profileImgUrl.equals("null")){
					Picasso.with(activity)
					.load(profileImgUrl)
					.resize(120, 120)
					.centerCrop()
					.into(user_image,new Callback() {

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

			// Only the status "unread" gets the red message colour. Every other status uses the
			// dark one.
			if(discussion.getMessageStatus().equals("unread")){
				message_tv.setTextColor(Color.parseColor("#ff002a"));
			}else{
				message_tv.setTextColor(Color.parseColor("#1f1f1f"));
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(NearByUsersActivity.this, ChatActivity.class);
					intent.putExtra("from", "messages");
					intent.putExtra("userId", discussion.getUserId());
					intent.putExtra("discussionID", discussion.getDiscussionID());
					intent.putExtra("name", discussion.getFirstName());
					intent.putExtra("profileImgUrl", discussion.getProfileImage());
					startActivity(intent);
				}
			});

			return view;
		}

	}
}
