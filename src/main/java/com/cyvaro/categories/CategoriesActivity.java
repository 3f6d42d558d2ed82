/*
 * Lists the categories held in the local database and lets the user pick one or run a title search
 * from the header. Tapping a row stores the category id in the inherited CategoryId field, opens
 * DashboardActivity with the task cleared above it, and closes this screen. Submitting the search
 * box stores the trimmed text in filterTitle and closes without opening anything. The back button
 * clears CategoryId before closing. onResume shows or hides the unread-notification badge from
 * unreadNotiCounter. The header views and these fields are inherited from BaseActivity, and this
 * screen passes its choice only by writing them, never through Intent extras.
 */
package com.cyvaro.categories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.bean.CategoryBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.database.DataBaseAdapter;
import com.cyvaro.notification.ListNotificationActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity {

	ListView lvCategory;
	/**
	 * Starts as an empty list so the adapter has a valid size, then is replaced in onCreate by the
	 * database result before the adapter is attached.
	 */
	List<CategoryBean> list = new ArrayList<CategoryBean>();
	EditText etSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

		// Header
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_category);

		ibHeaderFilter = (ImageButton) findViewById(R.id.ibHeaderFilter);
		ibHeaderFilter.setVisibility(View.GONE);

		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);

		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CategoriesActivity.this,
						ListNotificationActivity.class));
			}
		});

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Clears any earlier category choice, so leaving through back does not leave a
				// stale selection behind.
				CategoryId = "";
				finish();
			}
		});

		ibHeaderSearch = (ImageButton) findViewById(R.id.ibHeaderSearch);
		ibHeaderSearch.setVisibility(View.VISIBLE);
		ibHeaderSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search box and the header title share one header slot, so exactly one of
				// them is visible at a time. INVISIBLE, unlike GONE, keeps the hidden view's space
				// in the layout.
				if (etSearch.getVisibility() == View.VISIBLE) {
					etSearch.setVisibility(View.INVISIBLE);
					tvHeaderText.setVisibility(View.VISIBLE);
				} else {
					etSearch.setVisibility(View.VISIBLE);
					tvHeaderText.setVisibility(View.INVISIBLE);
				}
			}
		});
		// The search button's listener refers to etSearch before it is assigned here, which is
		// fine because a click can only arrive after onCreate returns.
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.INVISIBLE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the keyboard's search action stores the filter and closes; because true is
				// returned for every action, other actions are consumed and do nothing.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					filterTitle = etSearch.getText().toString().trim();

					finish();
				}
				return true;
			}
		});

		// Categories are read once, on the main thread, and are not reloaded in onResume, so
		// database changes show only when the screen is recreated.
		list = new DataBaseAdapter(getApplicationContext()).getAllCategory();
		lvCategory = (ListView) findViewById(R.id.lvCategory);
		lvCategory.setAdapter(new CategoryAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The badge shows only for non-empty text other than "0": "3" shows 3, while "" or "0"
		// hides it. A null counter would throw NullPointerException here.
		if (!unreadNotiCounter.equals("")
				&& !unreadNotiCounter.equalsIgnoreCase("0")) {
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		} else {
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the outer list field directly, so replacing list later would need notifyDataSetChanged
	 * to show the new rows.
	 */
	public class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public CategoryAdapter() {
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable if the list content changes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.row_category, null);
				holder = new ViewHolder();

				holder.ivImage = (ImageView) vi.findViewById(R.id.ivIcon);
				holder.tvName = (TextView) vi.findViewById(R.id.tvName);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			final CategoryBean bean = list.get(position);

			// Hidden on every bind, so recycled rows never show an icon.
			holder.ivImage.setVisibility(View.GONE);
			holder.tvName.setText(bean.getName());

			// The listener is set again on every bind, so a recycled row always refers to its
			// current bean rather than the one it showed before.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// CategoryId is set before the dashboard starts so that screen can see the
					// choice. CLEAR_TOP removes any activities above an existing dashboard in the
					// task.
					CategoryId = bean.getId();
					startActivity(new Intent(CategoriesActivity.this,
							DashboardActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			});
			return vi;
		}

		public class ViewHolder {
			public ImageView ivImage;
			public TextView tvName;

		}
	}
}
