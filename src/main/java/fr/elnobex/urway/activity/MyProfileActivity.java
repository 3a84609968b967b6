/*
 * Fills the profile screen from values stored in PreferenceManager, not from the server. The first
 * name is always set, while the age and photo are set only when their stored text is usable. The
 * options menu hides the entry for this same screen and opens the favourites or info screens.
 */
package fr.elnobex.urway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;

import fr.elnobex.urway.PreferenceManager;
import fr.elnobex.urway.R;
import fr.elnobex.urway.ui.RoundedTransform;

/**
 * Shows the signed-in user's own profile as stored at login: photo, first name and age.
 */
public class MyProfileActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_layout);
		TextView name_tv = (TextView) findViewById(R.id.name_tv);
		// The age is shown in the view with id friends_common_tv.
		TextView age_tv = (TextView) findViewById(R.id.friends_common_tv);
		name_tv.setTypeface(robotoBlack);
		age_tv.setTypeface(robotoRegular);

		name_tv.setText(PreferenceManager.getFirstName(this));
		String age = PreferenceManager.getAge(this);
		// The stored age is compared as text: "null" or "0" leaves the view with whatever the
		// layout gave it, while e.g. "27" shows as "27" followed by a space and the age string.
		if (!age.equals("null") && !age.equals("0"))
			age_tv.setText(age + " " + getString(R.string.age));
		String photo = PreferenceManager.getUserPhoto(this);
		// An empty or "null" photo skips the load; otherwise Picasso shows the placeholder until
		// the picture arrives, then rounds it with radius 180 and no margin.
		if (photo.length() != 0 && !photo.equals("null"))
			Picasso.with(this).load(photo).placeholder(R.drawable.profile_no_image)
					.transform(new RoundedTransform(180, 0)).into((ImageView) findViewById(R.id.user_image));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);
		// Hides the entry that would open this same screen.
		menu.findItem(R.id.menu_my_profile).setVisible(false);
		menu.findItem(R.id.menu_favorite).setVisible(true);
		menu.findItem(R.id.menu_info).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			startActivity(new Intent(this, FavouriteUsersActivity.class));
			return true;
		case R.id.menu_info:
			startActivity(new Intent(this, InfoActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
