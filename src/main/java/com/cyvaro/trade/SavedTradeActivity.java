/*
 * Shows the current user's favourite items as images in a staggered grid, read from the local
 * database through DataBaseAdapter. Tapping an item opens ItemDetailActivity with that item's id.
 * The header has a notification button with an unread counter, a back button, and a search toggle
 * that stores the trimmed query in filterTitle and returns to DashboardActivity. onResume refills
 * the grid, so favourites changed on the detail screen show on return.
 */
package com.cyvaro.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.cyvaro.bean.ItemBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.database.DataBaseAdapter;
import com.cyvaro.notification.ListNotificationActivity;
import com.etsy.android.grid.StaggeredGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SavedTradeActivity extends BaseActivity {

	ListView lvTrades;
	StaggeredGridView gvItems;
	List<ItemBean> listItem = new ArrayList<>();

	EditText etSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_saveditem);

		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);

		// The counter badge is hidden when the count is empty or "0" and is shown with the count
		// otherwise.
		if (unreadNotiCounter.equals("")
				|| unreadNotiCounter.equalsIgnoreCase("0")) {
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		} else {
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		}

		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SavedTradeActivity.this,
						ListNotificationActivity.class));

			}
		});
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);

		gvItems = (StaggeredGridView) findViewById(R.id.gvItems);

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.INVISIBLE);

		ibHeaderSearch = (ImageButton) findViewById(R.id.ibHeaderSearch);
		ibHeaderSearch.setVisibility(View.VISIBLE);
		ibHeaderSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (etSearch.getVisibility() == View.VISIBLE) {
					etSearch.setVisibility(View.INVISIBLE);
					tvHeaderText.setVisibility(View.VISIBLE);
				} else {
					etSearch.setVisibility(View.VISIBLE);
					tvHeaderText.setVisibility(View.INVISIBLE);
				}

			}
		});
		// Only the search key acts, but true is returned for every action, which consumes it.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					filterTitle = etSearch.getText().toString().trim();
					// CLEAR_TOP closes the activities above an existing DashboardActivity in the
					// task, this one included.
					startActivity(new Intent(SavedTradeActivity.this,
							DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				
				}
				return true;
			}
		});

		ibHeaderSearch = (ImageButton) findViewById(R.id.ibHeaderSearch);
		ibHeaderSearch.setVisibility(View.VISIBLE);

		lvTrades = (ListView) findViewById(R.id.lvTrades);

		// Only the presence of the TradeOffers extra is checked, never its value, and it alone
		// decides the header title. The grid filled here is filled again by onResume, which always
		// follows onCreate.
		if (getIntent().hasExtra("TradeOffers")) {

			tvHeaderText.setText(R.string.header_savedItems);

			listItem.clear();
			// currentLoginUserId is inherited and selects whose favourites are read.
			listItem = new DataBaseAdapter(getApplicationContext())
					.getAllFavourites(currentLoginUserId);
			gvItems.setAdapter(new SavedTradeAdapter(listItem));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again on return from the detail screen, so changes to
		// favourites made there show up. An empty result shows the empty grid and a popup.
		listItem.clear();
		listItem = new DataBaseAdapter(getApplicationContext())
				.getAllFavourites(currentLoginUserId);
		gvItems.setAdapter(new SavedTradeAdapter(listItem));
		if (listItem.size() == 0) {
			displayPopUp("No Item found", false);
		}
	}

	// /////////////////////////////////////
	// SavedTradeAdapter
	// /////////////////////////////////////
	public class SavedTradeAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		List<ItemBean> list = new ArrayList<>();
		Picasso imageLoader;

		/**
		 * The adapter keeps the passed list by reference and reads it on each call. A new adapter
		 * is built each time the favourites are read again.
		 */
		public SavedTradeAdapter(List<ItemBean> list) {
			this.list = list;
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageLoader = Picasso.with(getApplicationContext());

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the id.
			return arg0;
		}

		public class ViewHolder {
			public ImageView ivImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new cell is inflated and its image view cached in a ViewHolder on its tag. A
			// recycled cell reuses that holder.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.row_dashboard_item, null);
				holder = new ViewHolder();

				holder.ivImage = (ImageView) vi.findViewById(R.id.ivIcon);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			final ItemBean bean = list.get(position);
			// Only the first picture of each item is shown, so getItemPicture must hold at least
			// one entry.
			setItemImage560(SavedTradeActivity.this, holder.ivImage,
					bean.getItemPicture().get(0));

			// A new listener is set on each bind so that a recycled cell opens the item it now
			// shows, passed as the itemid extra.
			vi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.i("", "itemid===" + bean.getId());
					startActivity(new Intent(SavedTradeActivity.this,
							ItemDetailActivity.class).putExtra("itemid",
							bean.getId()));

				}
			});

			return vi;
		}

	}
}
