/*
 * Shows one chat with another user. It reads the user, name, picture and optional discussion from
 * the launching intent, shows the user's name and rounded profile picture, and lists the messages
 * fetched from the server. GetChatMessagesDoInBackgrd posts the session and ids, parses the reply
 * into ChatMessages and swaps in the list the adapter reads. Each finished fetch schedules another
 * one 8 s later while messageFlag stays true. AddMessageDoInBackgrd posts the typed text the same
 * way and, on success, fills the shown list with the messages in the reply. The lifecycle methods
 * set messageFlag, and onResume uses isPolling to restart polling only when no chain is pending.
 */
package fr.elnobex.urway.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.bean.ChatMessages;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.InternetConnection;
import fr.elnobex.urway.common.JsonFunctions;
import fr.elnobex.urway.ui.RoundedTransform;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity {

	ListView chatListView;
	EditText message_ediText;
	Button send_btn;
	Context context;
	Activity activity;
	/**
	 * Only when _from equals "messages" is discussionID read from the intent and sent as
	 * id_discussion by both request tasks.
	 */
	String discussionID, _from;
	JsonFunctions jsonFunctions;
	/**
	 * All three come from the intent; userId is sent as id_user in every request and passed on
	 * when the profile header is tapped.
	 */
	String userId,name,profileImgUrl;
	RelativeLayout profile_layout,wholeLayout;
	ImageView user_image;
	TextView name_tv;
	ProgressBar progressbar;
	MessagesListAdapater messagesListAdapter;
	/**
	 * The list the adapter reads at call time. A fetch replaces the reference, and a send clears
	 * and refills it in place; both happen on the UI thread.
	 */
	ArrayList<ChatMessages> chatMessagesList = new ArrayList<ChatMessages>();
	/**
	 * Filled by AddMessageDoInBackgrd on its background thread and emptied in its onPreExecute, so
	 * it holds only the last reply's messages.
	 */
	ArrayList<ChatMessages> tempChatMessagesList = new ArrayList<ChatMessages>();
	boolean messageFlag=true;
	/**
	 * True while a fetch or its scheduled follow-up is pending, so that onResume starts no second
	 * polling chain.
	 */
	boolean isPolling=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_layout);
		
		context=this;
		activity=this;

		jsonFunctions = new JsonFunctions(context);

		chatListView =  (ListView)findViewById(R.id.chatListView);
		message_ediText=(EditText)findViewById(R.id.message_ediText);
		wholeLayout=(RelativeLayout)findViewById(R.id.whole_layout);
		profile_layout=(RelativeLayout)findViewById(R.id.profile_layout);
		user_image=(ImageView)findViewById(R.id.user_image);
		name_tv=(TextView)findViewById(R.id.name_tv);
		progressbar = (ProgressBar)findViewById(R.id.progressbar);
		messagesListAdapter = new  MessagesListAdapater();
		chatListView.setAdapter(messagesListAdapter);
		
		if(getIntent().getExtras()!=null)
		{
			try
			{
				_from=getIntent().getStringExtra("from");
				userId=getIntent().getStringExtra("userId");
				name=getIntent().getStringExtra("name");
				profileImgUrl=getIntent().getStringExtra("profileImgUrl");
				// A missing or different "from" value leaves discussionID unset. Any exception in
				// this block is printed and the activity carries on.
				if(_from.equals("messages"))
				{
					discussionID=getIntent().getStringExtra("discussionID");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		message_ediText.setTypeface(robotoMedium);
		name_tv.setTypeface(robotoBlack);

		// With a connection, the first fetch runs with a progress dialog and marks polling as
		// started. Without one, the layouts are shown here because runPostExecute would normally
		// reveal them, and no fetch runs until a later onResume finds a connection.
		if(InternetConnection.isConnected(context))
		{
			isPolling=true;
			new GetChatMessagesDoInBackgrd(true).execute();
		}
		else
		{
			CommonMethods.showAlert(context, getString(R.string.no_internet));
			wholeLayout.setVisibility(View.VISIBLE);
			profile_layout.setVisibility(View.VISIBLE);
		}
		
		name_tv.setText(name);
		
		// The image view is sized to the placeholder drawable's intrinsic size, so it keeps that
		// size before and after the remote picture loads.
		user_image.getLayoutParams().width = getResources().getDrawable(R.drawable.profile_icon).getIntrinsicWidth();
		user_image.getLayoutParams().height = getResources().getDrawable(R.drawable.profile_icon).getIntrinsicHeight();

		// The progress bar is hidden on every path: Picasso success or error, a null URL, an empty
		// URL, or the literal text "null".
		if(profileImgUrl!=null)
		{
			if(!(profileImgUrl.length()==0) && !(profileImgUrl.equals("null")))
			{
				final Transformation transformation = new RoundedTransform(100, 0);

						// Picasso shows the profile icon while loading and on error, resizes to
						// 60x60, center-crops, applies the rounded transformation, and sets the
						// image without a fade.
						Picasso.with(activity).load(profileImgUrl).placeholder(getResources().getDrawable(R.drawable.profile_icon)).resize(60, 60).centerCrop().transform(transformation).error(getResources().getDrawable(R.drawable.profile_icon)).noFade().into(user_image, new com.squareup.picasso.Callback()
						{
							@Override
							public void onSuccess() 
							{
								progressbar.setVisibility(View.GONE);
							}

							@Override
							public void onError()
							{
								progressbar.setVisibility(View.GONE);
							}
						});
			}
			else
			{
				progressbar.setVisibility(View.GONE);
			}
		}
		else
		{
			progressbar.setVisibility(View.GONE);
		}
						
		// Tapping the header opens the other user's profile, passing the same userId and name this
		// chat was started with.
		profile_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				Intent intent=new Intent(context,OtherProfileActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("name", name);
                
                startActivity(intent);
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);
		// Both items are made visible here; menu_my_profile keeps whatever visibility the menu
		// resource gives it.
		menu.findItem(R.id.menu_favorite).setVisible(true);
		menu.findItem(R.id.menu_info).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean ret=true;
		
		switch(item.getItemId())
		{
		case R.id.menu_favorite:
			Intent intent = new Intent(this,FavouriteUsersActivity.class);
			startActivity(intent);
			break;
			
		case R.id.menu_my_profile:
			// The profile screen is started and set as this activity's result, then the chat is
			// finished so it does not stay under the profile.
			Intent i=new Intent(this,MyProfileActivity.class);
			setResult(RESULT_OK, i);
			startActivity(i);
			finish();
			break;
			
		case R.id.menu_info:
			Intent infoIntent = new Intent(this,InfoActivity.class);
			startActivity(infoIntent);
			break;

		default:
			// Items not handled above, such as home, fall through to the base activity.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * Reads chatMessagesList through the field on each call, so swapping the reference and then
	 * calling notifyDataSetChanged is enough to show new data.
	 */
	public class MessagesListAdapater extends BaseAdapter
	{
		private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		@Override
		public int getCount() {
			return chatMessagesList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the message; the message is taken from
			// chatMessagesList inside getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not used.
			View view  = inflater.inflate(R.layout.chat_list_item, parent,false);
			
			//declaring UI Elements
			LinearLayout sender_layout = (LinearLayout)view.findViewById(R.id.my_layout);
			LinearLayout receiver_layout = (LinearLayout)view.findViewById(R.id.other_user_layout);
			TextView sender_tv = (TextView)view.findViewById(R.id.my_chat_tv);
			TextView receiver_tv = (TextView)view.findViewById(R.id.other_user_chat_tv);
			
			ChatMessages chatMessages = (ChatMessages)chatMessagesList.get(position);
			
			sender_tv.setTypeface(robotoRegular);
			receiver_tv.setTypeface(robotoRegular);
			
			// A type equal to the send_message string shows the my_layout bubble; any other type,
			// including an unknown one, shows the other user's bubble.
			if(chatMessages.getMessageType().equals(getString(R.string.send_message)))
			{
				sender_layout.setVisibility(View.VISIBLE);
				receiver_layout.setVisibility(View.GONE);
				
				sender_tv.setText(chatMessages.getDescription());
			}
			else
			{
				sender_layout.setVisibility(View.GONE);
				receiver_layout.setVisibility(View.VISIBLE);
				
				receiver_tv.setText(chatMessages.getDescription());
				
			}
			
			// Bottom padding of 15 px separates consecutive rows.
			view.setPadding(0, 0, 0, 15);

			return view;
		}
		
	}
	
	/**
	 * The View parameter matches the signature Android needs for a layout onClick handler. Empty
	 * text or no connection shows an alert, and nothing is sent.
	 */
	public void AddMessage(View v)
	{
		if(message_ediText.getText().length()==0)
		{
			CommonMethods.showAlert(context, getString(R.string.type_message));
		}
		else
		{
			if(InternetConnection.isConnected(context))
			{
				new AddMessageDoInBackgrd().execute();
			}
			else
				CommonMethods.showAlert(context, getString(R.string.no_internet));
		}
	}
	
	
	private class GetChatMessagesDoInBackgrd extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog processDialog;
		String response;
		JSONObject jsonObj;
		boolean flag=true;
		ArrayList<ChatMessages> fetchedList;
		
		/**
		 * flag true shows a blocking dialog (first load); false runs silently (polling).
		 */
		public GetChatMessagesDoInBackgrd(boolean flag)
		{
			this.flag=flag;
		}

		@Override
		protected void onPreExecute() 
		{
			if(flag)
			{
				processDialog = new ProgressDialog(context);
				processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				processDialog.show();
				processDialog.setCancelable(false);
				processDialog.setContentView(R.layout.progress_bar_layout);
			}
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			postData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// processDialog stays null for silent polling fetches, so only the first load
			// dismisses a dialog.
			if(processDialog!=null)
			{
				if (processDialog.isShowing())
				{
					processDialog.dismiss();
				}
			}
			runPostExecute();
		}

		/**
		 * Runs on the background thread. If posting fails, response stays null; new
		 * JSONObject(null) then throws, the exception is caught, and fetchedList stays null, so
		 * runPostExecute keeps the current list.
		 */
		public void postData() {
			try {
				String lJsonUrl = getString(R.string.root_url)
						+ getString(R.string.get_chat_messages_url);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("session", PreferenceManager.getSessionID(context));
				map.put("id_user", userId);
				if(_from.equals("messages"))
				{
					map.put("id_discussion", discussionID);
				}
				response = jsonFunctions.postToUrl(lJsonUrl, map);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				jsonObj = new JSONObject(response);
				if(jsonObj!=null)
				{
					// "success" is compared as text, so only the exact string "true" counts as
					// success.
					if(jsonObj.getString("success").equals("true"))
					{
						// The messages are gathered in a list of this task's own; runPostExecute
						// puts it in place of the shown one on the UI thread, before the adapter
						// is notified.
						fetchedList = new ArrayList<ChatMessages>();
						
						jsonObj = new JSONObject(response);
						if(jsonObj.has("discussions"))
						{
							JSONObject jObj = jsonObj.getJSONObject("discussions");
							
							if(jObj.has("message"))
							{
								//message array
								JSONArray jArr = new JSONArray(jObj.getString("message"));
								for(int i=0;i<jArr.length();i++)
								{
									JSONObject jObj1=jArr.getJSONObject(i);
									
									ChatMessages chatMessage=new ChatMessages();
									
									if(jObj1.has("id_comment"))
										chatMessage.setMessageID(jObj1.getString("id_comment"));
									if(jObj1.has("id_discussion"))
										chatMessage.setDiscussionID(jObj1.getString("id_discussion"));
									if(jObj1.has("description"))
										chatMessage.setDescription(jObj1.getString("description").replace("\\/", "/").replace("\\", ""));
									if(jObj1.has("id_comment"))
										chatMessage.setMessageID(jObj1.getString("id_comment"));
									if(jObj1.has("status"))
										chatMessage.setStatus(jObj1.getString("status"));
									if(jObj1.has("id_user"))
										chatMessage.setOppUserId(jObj1.getString("id_user"));
									if(jObj1.has("time"))
										chatMessage.setTime(jObj1.getString("time"));
									if(jObj1.has("message_type"))
										chatMessage.setMessageType(jObj1.getString("message_type"));
									
									// These fields come from the discussion object, not the
									// message, so every message in one reply gets the same user
									// id, names and image.
									if(jObj.has("id_user"))
										chatMessage.setUserId(jObj.getString("id_user"));
									if(jObj.has("firstname"))
										chatMessage.setFirstName(jObj.getString("firstname"));
									if(jObj.has("lastname"))
										chatMessage.setLastName(jObj.getString("lastname"));
									if(jObj.has("profile_image"))
										chatMessage.setProfileImage(jObj.getString("profile_image"));
									
									fetchedList.add(chatMessage);
								}
							}
						}
					}
					else
					{
						// postData runs off the UI thread, so the server's message is shown
						// through runOnUiThread. fetchedList stays null, and the shown list is
						// left as it was.
						final String message=jsonObj.getString("message");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								CommonMethods.showAlert(context, message);
							}
						});
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void runPostExecute()
		{
			// A non-null fetchedList means the reply reported success, even if it held no
			// messages; in that case the list becomes empty.
			if(fetchedList!=null)
			{
				chatMessagesList=fetchedList;
			}
			messagesListAdapter.notifyDataSetChanged();
			if(chatMessagesList.size()>0)
			{
				// Scrolls to the newest message, which is the last one in the reply order.
				chatListView.smoothScrollToPosition(chatMessagesList.size()-1);
			}
			wholeLayout.setVisibility(View.VISIBLE);
			profile_layout.setVisibility(View.VISIBLE);
			
			try
			{
			Handler handler=new Handler();
				// Each completed fetch schedules one more fetch 8000 ms later, so the chat polls
				// in a chain rather than on a fixed timer. The chain stops only when this runnable
				// finds messageFlag false or no connection at the moment it fires; onResume then
				// starts it again. A fetch that is already running when the activity pauses still
				// schedules one more runnable.
				handler.postDelayed(new Runnable() {
				    public void run() 
				    {
				    	// isPolling is set before the check, so it becomes false exactly when the
				    	// chain ends here, letting onResume start a new one.
				    	isPolling=InternetConnection.isConnected(context) && messageFlag;
			    		if(InternetConnection.isConnected(context))
			    		{
			    			if(messageFlag)
			    			{
			    				new GetChatMessagesDoInBackgrd(false).execute();
			    			}
			    		}
				    }
				}, 8000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private class AddMessageDoInBackgrd extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog processDialog;
		String response;
		JSONObject jsonObj;
		boolean errorflag=false;
		boolean sent=false;

		@Override
		protected void onPreExecute() 
		{
			//clearing the temporary message list
			
			if(tempChatMessagesList.size()!=0)
				tempChatMessagesList.clear();
			
			processDialog = new ProgressDialog(context);
			processDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			processDialog.show();
			processDialog.setCancelable(false);
			processDialog.setContentView(R.layout.progress_bar_layout);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			postData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// The dialog is always created in onPreExecute, so no null check is needed here.
			if (processDialog.isShowing())
			{
				processDialog.dismiss();
			}
			if(errorflag)
			{
				// The alert finishes the activity. runPostExecute still runs, so the typed text is
				// cleared.
				CommonMethods.showAlertAndFinish(context, getString(R.string.sorry)+" "+name+" "+getString(R.string.seems));
			}
			else if(!sent)
			{
				// The request failed or its reply could not be read: the typed text is kept so
				// that it can be sent again.
				CommonMethods.showAlert(context, getString(R.string.server_error));
				return;
			}
			runPostExecute();
		}

		public void postData() {
			try {
				String lJsonUrl = getString(R.string.root_url)
						+ getString(R.string.add_message_url);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("session", PreferenceManager.getSessionID(context));
				map.put("id_user", userId);
				// The text is read from the EditText when the request is built, on the background
				// thread.
				map.put("description", message_ediText.getText().toString());
				if(_from.equals("messages"))
				{
					map.put("id_discussion", discussionID);
				}
				response = jsonFunctions.postToUrl(lJsonUrl, map);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(response!=null)
				{
					jsonObj = new JSONObject(response);
					if(jsonObj.getString("success").equals("true"))
					{
						jsonObj = new JSONObject(response);
						if(jsonObj.has("discussions"))
						{
							JSONObject jObj = jsonObj.getJSONObject("discussions");
							
							if(jObj.has("message"))
							{
								//message array
								JSONArray jArr = new JSONArray(jObj.getString("message"));
								for(int i=0;i<jArr.length();i++)
								{
									JSONObject jObj1=jArr.getJSONObject(i);
									
									ChatMessages chatMessage=new ChatMessages();
									
									if(jObj1.has("id_comment"))
										chatMessage.setMessageID(jObj1.getString("id_comment"));
									if(jObj1.has("id_discussion"))
										chatMessage.setDiscussionID(jObj1.getString("id_discussion"));
									if(jObj1.has("description"))
										chatMessage.setDescription(jObj1.getString("description"));
									if(jObj1.has("id_comment"))
										chatMessage.setMessageID(jObj1.getString("id_comment"));
									if(jObj1.has("status"))
										chatMessage.setStatus(jObj1.getString("status"));
									if(jObj1.has("id_user"))
										chatMessage.setOppUserId(jObj1.getString("id_user"));
									if(jObj1.has("time"))
										chatMessage.setTime(jObj1.getString("time"));
									if(jObj1.has("message_type"))
										chatMessage.setMessageType(jObj1.getString("message_type"));
									
									if(jObj.has("id_user"))
										chatMessage.setUserId(jObj.getString("id_user"));
									if(jObj.has("firstname"))
										chatMessage.setFirstName(jObj.getString("firstname"));
									if(jObj.has("lastname"))
										chatMessage.setLastName(jObj.getString("lastname"));
									if(jObj.has("profile_image"))
										chatMessage.setProfileImage(jObj.getString("profile_image"));
									
									// Collected in the shared temp list; runPostExecute copies it
									// into chatMessagesList on the UI thread.
									tempChatMessagesList.add(chatMessage);
								}
							}
						}

						// errorflag becomes true only when "success" is something other than
						// "true". A null response or a parse error leaves both flags false, and
						// onPostExecute tells the user the message was not sent.
						errorflag=false;
						sent=true;
					}
					else
						errorflag=true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void runPostExecute()
		{
			// An empty reply list leaves the current messages on screen; otherwise the list is
			// refilled in place, so the adapter keeps the same reference.
			if(tempChatMessagesList.size()>0)
			{
				chatMessagesList.clear();
				chatMessagesList.addAll(tempChatMessagesList);
				messagesListAdapter.notifyDataSetChanged();
				if(chatMessagesList.size()>0)
				{
					chatListView.smoothScrollToPosition(chatMessagesList.size()-1);
				}
			}
			// The input is cleared, focus removed and the keyboard hidden, so the next message
			// starts fresh.
			message_ediText.getText().clear();
			message_ediText.clearFocus();
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(message_ediText.getWindowToken(), 0);
		}
	} 
	

	@Override
	protected void onResume() 
	{
		super.onResume();
		// messageFlag is true only between onResume and onPause. It controls whether the next
		// scheduled poll starts; a chain that stopped while paused starts again here.
		messageFlag=true;
		// After onCreate started the first fetch, isPolling is already true, so the onResume that
		// follows starts no second chain.
		if(!isPolling && InternetConnection.isConnected(context))
		{
			isPolling=true;
			new GetChatMessagesDoInBackgrd(false).execute();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// A runnable already scheduled still fires, sees messageFlag false, and ends the chain.
		messageFlag=false;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Also cleared here, so a pending runnable after destruction starts no fetch.
		messageFlag=false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stopping clears the flag as well; only onResume sets it true again.
		messageFlag=false;
	}

	
}
