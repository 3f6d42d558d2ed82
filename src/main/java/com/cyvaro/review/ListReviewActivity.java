/*
 * Shows the reviews other users left for the logged-in user as a list that loads one page at a
 * time from a web service. onCreate sets up the header buttons and the notification badge, then
 * asks for page 1. Each later page is requested when PagingListView reports that the user scrolled
 * to the end. Every response appends parsed ReviewBean rows to the shared listReview, rebinds
 * ListReviewAdapter and tells the list whether more pages may follow. The field pageCounter tracks
 * the last page asked for, and it is rolled back when a request fails.
 */
package com.cyvaro.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvaro.base.MyVolley;
import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.bean.ReviewBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.notification.ListNotificationActivity;
import com.galvovik.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListReviewActivity extends BaseActivity {

	/**
	 * Paging list view that calls back for more rows at its end; the response handlers set its
	 * loading state and its has-more flag.
	 */
	PagingListView lvReviews;

	/**
	 * Rows from every page loaded so far, in arrival order; ListReviewAdapter reads this list
	 * directly, so it only ever grows while the activity lives.
	 */
	List<ReviewBean> listReview = new ArrayList<ReviewBean>();
	/**
	 * Last page number requested; it starts at 0 so the first pre-increment in onCreate asks for
	 * page 1.
	 */
	int pageCounter = 0;
	/**
	 * Count of rows parsed from the current response only, since each call resets it; it is
	 * compared with the page limit to decide whether another page may exist.
	 */
	int totalRecord = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listreview);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_review);

		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);

		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ListReviewActivity.this,
						ListNotificationActivity.class));
			}
		});
		ibHeaderHome = (ImageButton) findViewById(R.id.ibHeaderHome);
		ibHeaderHome.setVisibility(View.VISIBLE);
		ibHeaderHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the dashboard and closes this screen, while the back button below only
				// closes it.
				startActivity(new Intent(ListReviewActivity.this,
						DashboardActivity.class));
				finish();
			}
		});

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		lvReviews = (PagingListView) findViewById(R.id.lvReviews);
		lvReviews
				.setPagingableListener(new PagingListView.Pagingable() {
					@Override
					public void onLoadMoreItems() {
						callListReviewReceived(currentLoginUserId,
								++pageCounter);
					}
				});

		// The badge shows only for a non-empty count other than "0"; otherwise it is removed from
		// the layout with GONE.
		if (!unreadNotiCounter.equals("")
				&& !unreadNotiCounter.equalsIgnoreCase("0")) {
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		} else {
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		}
		callListReviewReceived(currentLoginUserId, ++pageCounter);
	}

	/**
	 * Posts one page request for the given user, then parses the reply into listReview. The final
	 * parameter hides the field of the same name, so the callbacks see the page this request was
	 * made for.
	 */
	public void callListReviewReceived(String user_id, final int pageCounter) {
		totalRecord = 0;
		// Only the first page shows a blocking loader, and every handler below hides it under the
		// same check, so later pages load behind the list's own footer.
		if (pageCounter == 1) {
			showLoader(getApplicationContext(), "Fetching Reviews");
		}
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_LIST_REVIEWS;
		JSONObject reqObject = new JSONObject();

		try {
			reqObject.put("touser_id", user_id);
			// Page number and page size travel together, so the server returns rows for that page
			// with at most the page limit of entries.
			reqObject.put(Constant.TAG_PAGE, pageCounter);
			reqObject.put(Constant.TAG_PAGE_LIMIT,
					Constant.TAG_PAGINATION_RECORDS);
			Log.d("", "List Review Request--->" + reqObject.toString());
		} catch (Exception e) {
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.POST, serverRequest, reqObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The reply wraps status, message and the reviews array inside one
							// object under the action key.
							JSONObject serverResponse = response
									.getJSONObject(Constant.LIST_REVIEW_TAG_ACTION);
							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(
											Constant.TAG_STATUS_FAIL)) {
								// A fail status ends paging for good; a popup is shown only for
								// page 1, so a failing later page just stops the list quietly.
								if (pageCounter == 1) {
									hideLoader(getApplicationContext());
								}
								lvReviews.onFinishLoading(false, null);
								lvReviews.setHasMoreItems(false);
								if (pageCounter == 1) {
									displayPopUp(Ws_Status, Ws_Message, true);
								}
								return;
							} else {
								JSONArray reviews = serverResponse
										.getJSONArray(Constant.TAG_REVIEWS);
								Log.d("", "List Review Response--->"
										+ reviews.toString());
								// A missing key in any row makes getString throw, which jumps to
								// the catch below; rows already added stay in listReview, and the
								// list's loading state is not finished on that path.
								for (int i = 0; i < reviews.length(); i++) {
									totalRecord++;
									JSONObject review = reviews
											.getJSONObject(i);
									ReviewBean bean = new ReviewBean();
									bean.setId(review
											.getString("touser_id"));
									bean.setRating(review
											.getString("rating"));
									bean.setFromFirstName(review
											.getString("fromfirstname"));
									bean.setFromLastName(review
											.getString("fromlastname"));
									bean.setFromProPic(review
											.getString("fromprofilepicture"));
									bean.setCreated(review
											.getString(Constant.TAG_CREATED));
									bean.setModified(review
											.getString(Constant.TAG_MODIFIED));
									bean.setLocation(review
											.getString(Constant.TAG_LOCATION));
									bean.setDescription(review
											.getString(Constant.TAG_REVIEW));
									listReview.add(bean);
								}
								// A fresh adapter is set after every page, and it reads the whole
								// accumulated listReview, so earlier pages stay visible.
								lvReviews
										.setAdapter(new ListReviewAdapter());

								// A full page of 10 means more may follow
								if (totalRecord == Constant.TAG_PAGINATION_RECORDS) {
									// For example, with a page limit of 10, a page returning 10
									// rows keeps paging on, while a page returning 7 rows turns it
									// off.
									lvReviews.onFinishLoading(false, null);
									lvReviews.setHasMoreItems(true);
								} else {
									lvReviews.onFinishLoading(false, null);
									lvReviews.setHasMoreItems(false);
								}

								if (pageCounter == 1) {
									hideLoader(getApplicationContext());
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (pageCounter == 1) {
								hideLoader(getApplicationContext());
							}
						}
					}

				}, new Response.ErrorListener() {
					// Network or HTTP errors end the load and tell the user; the next scroll to the
					// end asks for the same page again. Page 1 also hides its loader.
					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();
						if (pageCounter == 1) {
							hideLoader(getApplicationContext());
						}
						// The field is named through ListReviewActivity.this because the parameter
						// hides it; setting it back to the failed page minus one makes the next
						// load-more increment reach the same page again.
						ListReviewActivity.this.pageCounter = pageCounter - 1;
						lvReviews.onFinishLoading(true, null);
						WebNetworkAlert();
					}
				});
		// Volley's first argument is the initial timeout in milliseconds, and the default retry
		// count and backoff multiplier are kept.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.TIME_STEMP, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);

	}

	/**
	 * Adapter over the outer listReview; it holds no data of its own.
	 */
	public class ListReviewAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public ListReviewAdapter() {
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listReview.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listReview.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the row id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; its child views are
			// looked up once and kept in a ViewHolder tag for reuse.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.view_review, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) vi.findViewById(R.id.ivUserIcon);
				holder.tvName = (TextView) vi.findViewById(R.id.tvUsername);
				holder.tvLocation = (TextView) vi.findViewById(R.id.tvLocation);
				holder.rbRating = (RatingBar) vi.findViewById(R.id.rbRating);
				holder.tvDesc = (TextView) vi.findViewById(R.id.tvDesc);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			ReviewBean bean = listReview.get(position);

			setUserImage(getApplicationContext(), holder.ivImage,
					bean.getFromProPic());
			holder.tvName.setText(bean.getFromFirstName() + " "
					+ bean.getFromLastName());

			holder.tvLocation.setVisibility(View.VISIBLE);
			holder.tvLocation.setText(bean.getLocation());

			// The rating string is parsed and rounded up, so "3.2" becomes 4 and is set as the
			// bar's progress; a value that is not numeric makes Double.valueOf throw.
			int rating = (int) Math.ceil(Double.valueOf(bean.getRating()));
			holder.rbRating.setProgress(rating);

			holder.tvDesc.setVisibility(View.VISIBLE);
			holder.tvDesc.setText(bean.getDescription());

			return vi;
		}

		public class ViewHolder {
			public TextView tvName;
			public TextView tvLocation;
			public TextView tvDesc;

			public RatingBar rbRating;

			public ImageView ivImage;
		}
	}
}
