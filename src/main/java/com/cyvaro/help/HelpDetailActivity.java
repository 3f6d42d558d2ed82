/*
 * Shows the help details screen: it sets its layout, shows a header close button that finishes the
 * activity, and sets the header title to the same help string the main help screen uses.
 */
package com.cyvaro.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;

/**
 * HelpDetailActivity is used to show the help details of the app
 */
public class HelpDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help_details);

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
		tvHeaderText.setText(R.string.header_help);
	}

}
