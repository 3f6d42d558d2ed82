/*
 * Shows one image full-screen under a "PHOTO" header whose back button finishes the activity. The
 * intent picks the source: a "ChatImage" extra is drawn with setMessageImage, and an "ItemImage"
 * extra is drawn with setItemImage560 and also swaps the header text for the "ItemName" extra.
 */
package com.cyvaro.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;

public class ImageViewActivity extends BaseActivity {

	ImageView ivImage;

	// setting Up the Layout of the full-size image screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_imageview);
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText("PHOTO");

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		ivImage = (ImageView) findViewById(R.id.ivImage);

		if (getIntent().hasExtra("ChatImage")) {
			setMessageImage(getApplicationContext(), ivImage, getIntent()
					.getStringExtra("ChatImage"));
		}

		// The two checks are independent, so if both extras are present, both loaders target the
		// same ImageView and the item branch runs last.
		if (getIntent().hasExtra("ItemImage")) {
			tvHeaderText.setText(getIntent().getStringExtra("ItemName"));

			setItemImage560(getApplicationContext(), ivImage, getIntent()
					.getStringExtra("ItemImage"));
		}
	}

}
