/*
 * Shows one of three trade lists in a ListView, where each row gives the trader's picture, full
 * name and location. The lists live in static fields of MyTradeActivity, and the TradeOffers
 * intent extra picks which one. The header's back button closes the screen. Its search button
 * swaps the title for a search field; submitting a search stores the trimmed text in filterTitle
 * and returns to DashboardActivity.
 */
package com.cyvaro.trade;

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
import com.cyvaro.bean.TradeItemBean;
import com.cyvaro.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

public class AcceptedTradesActivity extends BaseActivity {

	ListView lvTrades;
	EditText etSearch;
	List<TradeItemBean> listItem = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accepted_trade);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The value is compared, ignoring case, with Accepted, Rejected and Pending. Any other
		// value keeps the layout's header title and leaves listItem as the empty list created with
		// the field, so no rows show.
		String forwhat = getIntent().getStringExtra("TradeOffers");

		if (forwhat.equalsIgnoreCase("Accepted")) {
			tvHeaderText.setText(R.string.header_acceptedTrades);
			// Only a reference is assigned, so the adapter reads the same list object that
			// MyTradeActivity holds.
			listItem = MyTradeActivity.listAcceptedItem;
		} else if (forwhat.equalsIgnoreCase("Rejected")) {
			tvHeaderText.setText(R.string.header_rejectedTrades);
			listItem = MyTradeActivity.listRejectedItem;
		} else if (forwhat.equalsIgnoreCase("Pending")) {
			tvHeaderText.setText(R.string.header_pendingTrades);
			listItem = MyTradeActivity.listPendingItem;
		}

		ibHeaderSearch = (ImageButton) findViewById(R.id.ibHeaderSearch);
		ibHeaderSearch.setVisibility(View.VISIBLE);

		etSearch = (EditText) findViewById(R.id.etSearch);

		ibHeaderSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each press swaps title and search field. INVISIBLE rather than GONE keeps both
				// views' space in the header.
				if (etSearch.getVisibility() == View.VISIBLE) {
					etSearch.setVisibility(View.INVISIBLE);
					tvHeaderText.setVisibility(View.VISIBLE);
				} else {
					etSearch.setVisibility(View.VISIBLE);
					tvHeaderText.setVisibility(View.INVISIBLE);
				}

			}
		});
		etSearch.setVisibility(View.INVISIBLE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search key acts, but true is returned for every action, so the editor
				// treats each one as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					filterTitle = etSearch.getText().toString().trim();
					// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
					// DashboardActivity in the task, this one included.
					startActivity(new Intent(AcceptedTradesActivity.this,
							DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				
				}
				return true;
			}
		});

		lvTrades = (ListView) findViewById(R.id.lvTrades);
		lvTrades.setAdapter(new ListTradeAdapter());

	}

	// /////////////////////////////////////
	// ListTradeAdapter
	// /////////////////////////////////////
	public class ListTradeAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public ListTradeAdapter() {
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * getCount and getItem read the activity's listItem field at call time, so rows follow the
		 * list chosen in onCreate.
		 */
		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listItem.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the id.
			return arg0;
		}

		public class ViewHolder {
			public TextView tvName, tvItemDesc;
			public ImageView ivImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new row is inflated and its views cached in a ViewHolder on its tag. A recycled
			// row reuses that holder and skips the lookups.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.row_tradeitem, null);
				holder = new ViewHolder();

				holder.ivImage = (ImageView) vi.findViewById(R.id.ivItemImage);
				holder.tvName = (TextView) vi.findViewById(R.id.tvItemName);
				holder.tvItemDesc = (TextView) vi.findViewById(R.id.tvItemDesc);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			final TradeItemBean bean = listItem.get(position);
			// Set the user's profile image
			setUserImage(getApplicationContext(), holder.ivImage,
					bean.getProfilePic());
			// Both names are trimmed and joined by one space, so " Ana " and "Lee" give "Ana Lee".
			holder.tvName.setText(bean.getFirstName().toString().trim() + " "
					+ bean.getLastName().toString().trim());
			holder.tvItemDesc.setText(bean.getLocation());
			return vi;
		}
	}
}
