/*
 * Shows the privacy policy as plain text. The policy is held in a string field and put into tvData
 * in onCreate. The header gets a close button that finishes the activity and the privacy title.
 */
package com.cyvaro.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;

/**
 * Privacy Policy of app is shown to user using PrivacyPolicyActivity
 */
public class PrivacyPolicyActivity extends BaseActivity {

	TextView tvData;
	/**
	 * Built by concatenation when the activity is created. Each section heading is followed by
	 * "\n\n" and its paragraph, and each next heading begins after another "\n\n", so the TextView
	 * shows one blank line between all parts. Wording changes belong here, since onCreate
	 * overwrites whatever tvData holds with this field.
	 */
	String data = "Information that is gathered from visitors:"
			+ "\n\nIn common with other websites and mobile apps, log files are stored on the web server saving details such as the visitor's IP address, location, and time of visit(s). Cookies may be used to remember visitor's preferences when using the app. Where registration is required, the visitor's email and a username will be stored on the server."
			+ "\n\nHow the Information is used:"
			+ "\n\nThe information is used to enhance the visitor's experience when using the app. E-mail addresses will not be sold, shared, rented or leased to 3rd parties. E-mail may be sent to inform you of news of our services or offers by us or our affiliates."
			+ "\n\nVisitor Options:"
			+ "\n\nIf you have subscribed to one of our services, you may unsubscribe by following the instructions which are included in e-mail that you received or by contacting us. You may be able to block cookies via your browser settings but this may prevent you from access to certain features of the website."
			+ "\n\nCookies:"
			+ "\n\nCookies are small digital signature files that are stored by your web browser that allow your preferences to be recorded when visiting the website. Also they may be used to track your return visits to the website. 3rd party advertising companies may also use cookies for tracking purposes."
			+ "\n\nAds:"
			+ "\n\nCyvaro have ads. Ad programs such as Google, as a third party vendor, uses cookies to serve ads. For more information please visit the Google ad and content network privacy policy at www.google.com/policies/technologies/ads/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_privacy_policy);

		// Must run after setContentView, because findViewById looks only in the layout that was
		// just set.
		tvData = (TextView) findViewById(R.id.tvData);
		tvData.setText(data);

		ibHeaderClose = (ImageButton) findViewById(R.id.ibHeaderClose);
		ibHeaderClose.setVisibility(View.VISIBLE);
		ibHeaderClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_privacyPolicy);
	}
}
