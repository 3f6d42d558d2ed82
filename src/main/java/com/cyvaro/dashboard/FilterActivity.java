/*
 * Edits the search filters stored in shared preferences: a category spinner whose choice is saved
 * with setFilterPref, and a search-radius seek bar saved under PREF_RADIUS. Every category change
 * writes all four filter values (location id, category id and both positions) together, so
 * location values pass through unchanged. The reset buttons clear one filter and save the whole
 * set the same way.
 */
package com.cyvaro.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;

public class FilterActivity extends BaseActivity
{
	Spinner spCategory;
	TextView tvSearchRadius;
	SeekBar sbSearchRadius;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filter);

		tvSearchRadius = (TextView) findViewById(R.id.tvSearchRadius);
		sbSearchRadius = (SeekBar) findViewById(R.id.sbSearchRadius);
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_filter);
		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		spCategory = (Spinner) findViewById(R.id.spCategory);

		// Called before the spinner is set up, because filterCategoryPos is later used as the
		// spinner's starting selection.
		getFilterPref();
		SharedPreferences prefs = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
		// The radius is applied only when the key exists; otherwise the seek bar keeps its layout
		// value. Because of the contains check, the fallback of 5 is never returned here.
		if (prefs.contains(Constant.PREF_RADIUS))
		{
			sbSearchRadius.setProgress(prefs.getInt(Constant.PREF_RADIUS, 5));
		}
		// The current progress is formatted into the txt_chooseLocation string; for example,
		// progress 5 fills "5" into its placeholder.
		tvSearchRadius.setText(String.format(getString(R.string.txt_chooseLocation), "" + sbSearchRadius.getProgress()));

		fillCategoryData();
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				categoryNameList);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(categoryAdapter);

		fillLocationData();
		ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				LocationNameList);
		locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Restores the stored category position before the listener is attached.
		spCategory.setSelection(filterCategoryPos);
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 means no category and clears both the id and the position. Any other
				// position takes its id from categoryList at the same index, so categoryList and
				// categoryNameList must line up item by item.
				if (position != 0)
				{
					filterCategoryId = categoryList.get(spCategory.getSelectedItemPosition()).getId();
					filterCategoryPos = position;
					setFilterPref(filterLocationId, filterCategoryId, filterLocationPos, filterCategoryPos);
				}
				else
				{
					filterCategoryId = "";
					filterCategoryPos = 0;
					setFilterPref(filterLocationId, filterCategoryId, filterLocationPos, filterCategoryPos);
				}
			}

			// Only the id is cleared here; the stored position is saved unchanged.
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				filterCategoryId = "";
				setFilterPref(filterLocationId, filterCategoryId, filterLocationPos, filterCategoryPos);
			}
		});

		ibHeaderBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		sbSearchRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// A drag to 0 is pushed back to 1, so the saved radius is at least 1. The text and
				// preference read getProgress() instead of progress, so they use the clamped
				// value.
				if (progress < 1)
				{
					sbSearchRadius.setProgress(1);
				}
				tvSearchRadius.setText(String.format(getString(R.string.txt_chooseLocation), "" + sbSearchRadius.getProgress()));
				SharedPreferences prefs = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putInt(Constant.PREF_RADIUS, sbSearchRadius.getProgress());
				// commit() writes synchronously, and it runs on each progress step during a drag.
				prefsEditor.commit();
			}
		});

	}

	/**
	 * Takes a View parameter, the signature of a click handler. It moves the spinner to position 0
	 * and also clears the fields and saves them directly.
	 */
	public void btnResetCategory(View v)
	{
		spCategory.setSelection(0);
		filterCategoryId = "";
		filterCategoryPos = 0;
		setFilterPref(filterLocationId, filterCategoryId, filterLocationPos, filterCategoryPos);
	}

	/**
	 * Only the stored location values are cleared; no view on this screen is changed.
	 */
	public void btnResetLocation(View v)
	{
		filterLocationId = "";
		filterLocationPos = 0;
		setFilterPref(filterLocationId, filterCategoryId, filterLocationPos, filterCategoryPos);
	}

}
