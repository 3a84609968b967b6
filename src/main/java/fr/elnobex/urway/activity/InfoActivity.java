package fr.elnobex.urway.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import fr.elnobex.urway.R;
import fr.elnobex.urway.ui.CustomTypefaceSpan;

/**
 * Information screen with links to the terms and a contact email, plus a favourite-users shortcut
 * in the menu.
 */
public class InfoActivity extends BaseFragmentActivity {
	Activity activity;
	Context context;
	Button terms_btn, contactus_btn;

	int admin_message_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);

		terms_btn = (Button) findViewById(R.id.terms_btn);
		contactus_btn = (Button) findViewById(R.id.contactus_btn);

		context = this;
		activity = this;

		ActionBar ab = getSupportActionBar();

		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);

		SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.inform));
		// The span runs from 0 to the full length, so the whole title is drawn in Roboto Bold; the
		// family name passed is empty.
		SS.setSpan(new CustomTypefaceSpan("", robotoBold), 0, SS.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		setTitle(SS);

		terms_btn.setTypeface(robotoMedium);
		contactus_btn.setTypeface(robotoMedium);

		// The native action bar gives the home icon android.R.id.home; the compatibility action
		// bar of older releases gives it its own id.
		ImageView home = (ImageView) findViewById(android.R.id.home);
		if (home == null)
			home = (ImageView) findViewById(R.id.abs__home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close the screen when the home icon is tapped
				finish();
			}
		});

		terms_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(InfoActivity.this, TermsActivity.class);
				startActivity(i);
			}
		});
		contactus_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);  
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});                 
				email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" - "+getString(R.string.contactus));  
				email.putExtra(Intent.EXTRA_TEXT, "");   
				// The message/rfc822 type narrows the chooser to apps that handle email instead of
				// any app that can share text.
				email.setType("message/rfc822");  
				startActivity(Intent.createChooser(email, getString(R.string.choose)+" :"));
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);

		menu.findItem(R.id.menu_favorite).setVisible(true);

		// The profile entry is hidden here, and favourites is the only item this screen handles;
		// anything else goes to the base class.
		menu.findItem(R.id.menu_my_profile).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			Intent intentUser = new Intent(this, FavouriteUsersActivity.class);
			startActivity(intentUser);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
