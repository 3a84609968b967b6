/*
 * Tests InfoActivity's terms and contact buttons, and TermsActivity's page and menu, by checking
 * the intents that each click starts. No backend server is started in these tests.
 */
package fr.elnobex.urway.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.elnobex.urway.R;
import fr.elnobex.urway.Screens;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void termsButtonShowsTheTermsPage() throws Exception {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().visible().get();
		info.findViewById(R.id.terms_btn).performClick();
		Intent terms = Screens.nextStarted(info);
		assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

		// The terms intent is then used to build TermsActivity, which loads terms.html from the
		// assets into its WebView.
		TermsActivity page = Robolectric.buildActivity(TermsActivity.class, terms).setup().visible().get();
		assertEquals("file:///android_asset/terms.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opening the asset throws if terms.html is not packaged, so the page exists as well as
		// being requested.
		page.getAssets().open("terms.html").close();
	}

	@Test
	public void contactUsOffersTheMailApps() throws Exception {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().visible().get();
		info.findViewById(R.id.contactus_btn).performClick();
		Intent chooser = Screens.nextStarted(info);
		// Contact is offered through a chooser that wraps a SEND intent addressed to one
		// recipient.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "contact@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void menuOpensFavouritesAndInfo() throws Exception {
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().visible().get();
		// Builds the menu and runs the main looper so the items exist before they are clicked.
		terms.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(terms).clickMenuItem(R.id.menu_favorite);
		assertEquals(FavouriteUsersActivity.class.getName(), Screens.nextStarted(terms).getComponent().getClassName());
		// The two started intents are checked in click order.
		shadowOf(terms).clickMenuItem(R.id.menu_info);
		assertEquals(InfoActivity.class.getName(), Screens.nextStarted(terms).getComponent().getClassName());
	}
}
