/*
 * Shows the tutorial layout under a header titled with the tutorial string, whose close button
 * finishes the screen and returns to whatever started it.
 */
package com.cyvaro.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;

public class TutorialActivity extends BaseActivity {

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            setContentView(R.layout.activity_tutorial);
	            // The inherited close-button field is bound here from the tutorial layout, made
	            // visible and given a click handler that ends this activity.
	            ibHeaderClose = (ImageButton) findViewById(R.id.ibHeaderClose);
	            ibHeaderClose.setVisibility(View.VISIBLE);
	            ibHeaderClose.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View view) {
	    				finish();
	    			}
	    		});
	            tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
	            tvHeaderText.setVisibility(View.VISIBLE);
	            tvHeaderText.setText(R.string.header_tutorial);
	    }
	
}
