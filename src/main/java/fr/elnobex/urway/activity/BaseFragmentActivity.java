/*
 * Loads six typefaces from the app's assets each time a screen is created and keeps them in
 * protected fields, which subclasses set on their views. A subclass must call super.onCreate
 * before reading them, since the fields stay null until then.
 */
package fr.elnobex.urway.activity;

import android.graphics.Typeface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's screens: loads the typefaces they set on their views.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

	protected Typeface robotoBold, robotoRegular, robotoMedium, robotoBlack, robotoLight, avenirBlack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		robotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		robotoRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		robotoMedium = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
		robotoBlack = Typeface.createFromAsset(getAssets(), "Roboto-Black_0.ttf");
		robotoLight = Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf");
		avenirBlack = Typeface.createFromAsset(getAssets(), "Avenir-Black.ttf");
	}
}
