/*
 * Shows the terms screen and lets the user go on only after both acceptance boxes are ticked.
 * onCreate clears the stored acceptance flag, then sets fonts and texts from string resources.
 * When both boxes are checked, the continue button saves the flag and opens HomeActivity;
 * otherwise it shows an alert for the box that is missing.
 */
package fr.elnobex.urway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import fr.elnobex.urway.activity.BaseFragmentActivity;
import fr.elnobex.urway.activity.HomeActivity;
import fr.elnobex.urway.common.CommonMethods;
import fr.elnobex.urway.common.JsonFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class LicenseActivity extends BaseFragmentActivity{

	Activity activity;
	Context mContext;
	TextView license_text,license_title,ab_Title,accept_text,accept_text1,submit_tv;
	CheckBox accept_check_box,accept_check_box1;
	String email,response;
	EditText email_edittext;
	JSONObject jsonObj;
	JsonFunctions jsonfunctions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_layout);
		mContext=this;
		activity=this;

		// Cleared on entry so the terms count as accepted only after the continue button succeeds;
		// LoginActivity also clears this flag before opening this screen.
		PreferenceManager.setAcceptTerms(false, mContext);
		license_title=(TextView)findViewById(R.id.license_title);
		license_text=(TextView)findViewById(R.id.license_text);
		accept_text=(TextView)findViewById(R.id.accept_text);
		accept_text1=(TextView)findViewById(R.id.accept_text1);
		submit_tv=(TextView)findViewById(R.id.submit_tv);
		accept_check_box=(CheckBox)findViewById(R.id.terms_checkbox);
		accept_check_box1=(CheckBox)findViewById(R.id.terms_checkbox1);
		license_title.setTypeface(robotoBold);
		license_text.setTypeface(robotoRegular);
		accept_text.setTypeface(robotoBold);
		accept_text1.setTypeface(robotoBold);
		submit_tv.setTypeface(robotoBold);

		license_title.setText(getString(R.string.terms_heading));
		license_text.setText(getString(R.string.terms));
		accept_text.setText(getString(R.string.accept_terms));
		accept_text1.setText(getString(R.string.accept_terms1));
		submit_tv.setText(getString(R.string.continue_text));
		submit_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With both boxes checked, the flag is saved, home opens and this activity
				// finishes so Back does not return here. With only the first checked, the
				// select_terms1 alert shows; with the first unchecked, whatever the second, the
				// select_terms alert shows.
				if(accept_check_box.isChecked() && accept_check_box1.isChecked()){
					PreferenceManager.setAcceptTerms(true, mContext);
					Intent intent = new Intent(mContext,HomeActivity.class);
					startActivity(intent);
					finish();
				}else if(accept_check_box.isChecked()){
					CommonMethods.showAlert(mContext, getString(R.string.select_terms1));
				}else{
					CommonMethods.showAlert(mContext, getString(R.string.select_terms));
				}

			}
		});

	}

	/**
	 * Reads a terms asset into one string. Lines are joined with no separator, so line breaks are
	 * lost. On an IOException the trace is printed and an empty string is returned.
	 */
	private String readTxt() {

		String text = "";
		try {
			StringBuilder buf=new StringBuilder();
			InputStream termsStream=null;
			// The terms_text resource picks the file: "fr" selects the French asset and any other
			// value the English one.
			if(getString(R.string.terms_text).equals("fr"))
				termsStream=getAssets().open("tems_fr1.txt");
			else
				termsStream=getAssets().open("tems_en.txt");
			BufferedReader in =
					new BufferedReader(new InputStreamReader(termsStream, "UTF-8"));
			String str;
			while ((str=in.readLine()) != null) {

				buf.append(str);
			}

			in.close();

			text = buf.toString();
			Log.d("Terms", ""+text);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

}
