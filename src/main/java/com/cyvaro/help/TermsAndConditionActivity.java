/*
 * Shows the terms and conditions screen, whose content comes from its layout; the header gets a
 * close button that finishes the activity and the terms title.
 */
package com.cyvaro.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;

/***
 * TermsAndConditionActivity is used to show the terms and condition of app
 * to the user.
 */
public class TermsAndConditionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_termsandcondition);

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
		tvHeaderText.setText(R.string.header_terms);
		// Applies the tvWhiteMed style to the title after its text is set; the text stays, and
		// only the appearance attributes the style defines change.
		tvHeaderText
				.setTextAppearance(getApplicationContext(), R.style.tvWhiteMed);

	}
}
