/*
 * Shows the contact screen with a header title and a close button that finishes the activity, and
 * looks up the layout's email and website rows.
 */
package com.cyvaro.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;

public class ContactActivity extends BaseActivity {
	
	/**
	 * Email and website rows, looked up in onCreate; this class attaches no click handling to
	 * them.
	 */
	LinearLayout llEmail,llWebsite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		
		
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
		tvHeaderText.setText(R.string.header_contact);
		
		llEmail = (LinearLayout) findViewById(R.id.llEmail);	
		llWebsite = (LinearLayout) findViewById(R.id.llWebsite);
		
	}

}
