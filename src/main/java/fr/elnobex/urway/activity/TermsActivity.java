package fr.elnobex.urway.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import fr.elnobex.urway.R;
import fr.elnobex.urway.ui.CustomTypefaceSpan;

/**
 * Shows the terms, loaded from a local HTML asset, under a bold title.
 */
public class TermsActivity extends BaseFragmentActivity {
	Activity activity;
	Context context;
	Button terms_btn;
	WebView webview;
	int admin_message_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_layout);

		terms_btn = (Button) findViewById(R.id.terms_btn);
		webview = (WebView) findViewById(R.id.webview);
		context = this;
		activity = this;

		ActionBar ab = getSupportActionBar();

		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);

		SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.condition));
		SS.setSpan(new CustomTypefaceSpan("", robotoBold), 0, SS.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		setTitle(SS);

		// The layout for this screen must contain a terms_btn view; without one, findViewById
		// returns null and this line throws.
		terms_btn.setTypeface(robotoMedium);

		ImageView home = (ImageView) findViewById(android.R.id.home);
		// The compatibility action bar of older releases gives the home icon its own id.
		if (home == null)
			home = (ImageView) findViewById(R.id.abs__home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close the screen when the home icon is tapped
				finish();
			}
		});

		webview.loadUrl("file:///android_asset/terms.html");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_selectoptions, menu);

		// Info is visible here and opens a new InfoActivity on top, even when this screen was
		// started from it.
		menu.findItem(R.id.menu_my_profile).setVisible(false);
		menu.findItem(R.id.menu_favorite).setVisible(true);
		menu.findItem(R.id.menu_info).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			Intent intentFavourite = new Intent(this, FavouriteUsersActivity.class);
			startActivity(intentFavourite);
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

}
