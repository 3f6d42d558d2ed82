/*
 * On creation it only runs the BaseActivity setup and sets no layout of its own.
 */
package com.cyvaro.trade;

import android.os.Bundle;

import com.cyvaro.base.BaseActivity;

public class RejectedTradeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
