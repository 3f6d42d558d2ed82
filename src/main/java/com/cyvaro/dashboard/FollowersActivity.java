/*
 * Lists the logged-in user's followers or followings in a paging list. The "isFollowings" extra
 * picks the header and the followlist_flag sent to the server: "1" for followings and "2" for
 * followers. onResume clears the shared list and requests page 1. Each load-more callback
 * increments pageCounter and requests the next page, and its users are appended to the list object
 * the adapter also reads. A page holding exactly TAG_PAGINATION_RECORDS users keeps paging open,
 * while a shorter page ends it. Tapping a row opens that user's profile.
 */
package com.cyvaro.dashboard;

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
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvaro.bean.FollowersBean;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.profile.ProfileActivity;
import com.galvovik.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowersActivity extends BaseActivity
{

	/**
	 * Stays false when the extra is absent, so the screen defaults to followers.
	 */
	boolean isFollowings;

	PagingListView lvFollwers;
	FollowersAdapter adapter;
	List<FollowersBean> list = new ArrayList<FollowersBean>();
	String followlist_flag;
	int pageCounter = 0, totalRecord = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_followings);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		if (getIntent().hasExtra("isFollowings"))
		{
			isFollowings = getIntent().getBooleanExtra("isFollowings", false);
		}
		if (isFollowings)
		{
			tvHeaderText.setText(R.string.header_following);
			followlist_flag = "1";
		}
		else
		{
			tvHeaderText.setText(R.string.header_followers);
			followlist_flag = "2";
		}

		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		// The notification button's right margin is set in code to 10; setMargins takes pixels.
		ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) ibHeaderNotification.getLayoutParams();
		parms.setMargins(0, 0, 10, 0);
		ibHeaderNotification.setLayoutParams(parms);

		ibHeaderNotification.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(FollowersActivity.this, ListNotificationActivity.class));
			}
		});

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		lvFollwers = (PagingListView) findViewById(R.id.lvFollowing);

		adapter = new FollowersAdapter(list);
		lvFollwers.setAdapter(adapter);

		lvFollwers.setPagingableListener(new PagingListView.Pagingable()
		{

			@Override
			public void onLoadMoreItems()
			{
				pageCounter++;
				callListFollowers(pageCounter);
			}
		});

		// The badge is shown only for a non-empty count other than "0". It is set once here, and
		// onResume does not update it.
		if (!unreadNotiCounter.equals("") && !unreadNotiCounter.equalsIgnoreCase("0"))
		{
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		}
		else
		{
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		}

	}

	/**
	 * The list reloads from scratch each time the screen resumes, for example after returning from
	 * a profile. pageCounter goes from 0 to 1 before the call, so onLoadMoreItems next requests 2.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		pageCounter = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		callListFollowers(++pageCounter);
	}

	/**
	 * The parameter shadows the pageCounter field. The callbacks test the parameter, and the error
	 * handler writes the field through FollowersActivity.this.
	 */
	public void callListFollowers(final int pageCounter)
	{
		// Reset on every call, so the count covers only the users of this page.
		totalRecord = 0;

		// Only the first page shows the blocking loader; later pages load behind the list.
		if (pageCounter == 1)
		{
			showLoader(FollowersActivity.this, getString(R.string.alert_follwers));
		}
		JSONObject listFollowersReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_LIST_FOLLOWERS;
		Log.d("", "List Followers Server Request" + serverRequest);

		try
		{
			listFollowersReqObject = new JSONObject();
			listFollowersReqObject.put(Constant.TAG_USER_ID, currentLoginUserId);
			listFollowersReqObject.put("followlist_flag", followlist_flag);
			listFollowersReqObject.put(Constant.TAG_PAGE, pageCounter);
			listFollowersReqObject.put(Constant.TAG_PAGE_LIMIT, Constant.TAG_PAGINATION_RECORDS);
			Log.d("", "List Followers Request---" + listFollowersReqObject.toString());
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG).show();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, listFollowersReqObject, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{

				try
				{
					Log.e("", "List Followers Response : " + response.toString());

					// Status and message sit inside the LIST_FOLLOWERS_TAG_ACTION object and are
					// kept in the inherited Ws_Status and Ws_Message fields. Any status other than
					// the fail value, compared case-insensitively, is handled as success.
					JSONObject serverResponse = response.getJSONObject(Constant.LIST_FOLLOWERS_TAG_ACTION);
					// get response status and msg from servrResponse
					Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
					Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
					if (!serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL))
					{
						FollowersBean bean = null;
						JSONObject detail = null;

						// Each user must carry id, first name, last name, state_id and
						// profilepicture. A missing key throws into the catch below, and users
						// already added from this page stay in the list. state_id is what rows
						// show as the location.
						JSONArray users = serverResponse.getJSONArray("users");

						for (int i = 0; i < users.length(); i++)
						{
							++totalRecord;
							detail = users.getJSONObject(i);

							bean = new FollowersBean();
							bean.setId(detail.getString(Constant.TAG_ID));
							bean.setFirstName(detail.getString(Constant.TAG_FIRST_NAME));
							bean.setLastName(detail.getString(Constant.TAG_LAST_NAME));
							bean.setLocation(detail.getString("state_id"));
							bean.setProPic(detail.getString("profilepicture"));

							list.add(bean);
						}
						// The adapter holds the same list object as the activity, so every page
						// appended so far is shown. It is only notified, keeping the scroll position.
						adapter.notifyDataSetChanged();

						// With a limit of 10, a page of 10 users leaves more to load and a page of
						// 7 ends paging. A last page that is exactly full leads to one more
						// request, and that request ends paging through the fail branch or with a
						// short page.
						if (totalRecord == Constant.TAG_PAGINATION_RECORDS)
						{
							lvFollwers.onFinishLoading(false, null);
							lvFollwers.setHasMoreItems(true);
						}
						else
						{
							lvFollwers.onFinishLoading(false, null);
							lvFollwers.setHasMoreItems(false);
						}
						
						if (pageCounter == 1)
						{
							hideLoader(FollowersActivity.this);
						}
					}
					else
					{
						// The popup appears only for a failed first page; a fail on a later page
						// just ends paging.
						if (pageCounter == 1)
						{
							hideLoader(FollowersActivity.this);
						}
						lvFollwers.onFinishLoading(false, null);
						lvFollwers.setHasMoreItems(false);

						if (pageCounter == 1)
						{
							displayPopUp(Ws_Message, false);
						}
						adapter.notifyDataSetChanged();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A parse failure ends the current load but leaves the has-more flag as it
					// was.
					if (pageCounter == 1)
					{
						hideLoader(FollowersActivity.this);
					}
					lvFollwers.onFinishLoading(false, null);
					adapter.notifyDataSetChanged();

					Toast.makeText(FollowersActivity.this, "Error occurs while listing trades", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.printStackTrace();
				// A network error hides the loader whatever the page number and ends the load; the
				// page is asked for again on the next scroll.
				hideLoader(FollowersActivity.this);
				// The field is rolled back so the next load-more asks for the same page; for
				// example, a failed page 3 sets the field to 2, and the next scroll increments it
				// back to 3.
				FollowersActivity.this.pageCounter = pageCounter - 1;
				lvFollwers.onFinishLoading(true, null);
			}
		});

		// Uses Constant.TIME_STEMP as the timeout, with one retry and a backoff multiplier of 1.0,
		// so the retry waits just as long.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP, 1, 1.0f));
		queue.add(jsObjRequest);
	}

	/**
	 * Rows come from the list passed in, which is the activity's own list object, so the
	 * activity's clear and append calls appear after notifyDataSetChanged. getItemId returns the
	 * position itself.
	 */
	public class FollowersAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		List<FollowersBean> listFoll = new ArrayList<FollowersBean>();

		public FollowersAdapter(List<FollowersBean> listFollowers)
		{
			inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listFoll = listFollowers;
		}

		@Override
		public int getCount()
		{
			return listFoll.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listFoll.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			final ViewHolder holder;

			// row_notification is inflated only for a new view. Its child lookups are cached in a
			// ViewHolder in the view's tag and reused when the row is recycled.
			if (convertView == null)
			{
				vi = inflater.inflate(R.layout.row_notification, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) vi.findViewById(R.id.ivIcon);
				holder.ivRightArrow = (ImageView) vi.findViewById(R.id.ivRightArrow);
				holder.tvName = (TextView) vi.findViewById(R.id.tvItemName);
				holder.tvLocation = (TextView) vi.findViewById(R.id.tvItemDesc);

				vi.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) vi.getTag();
			}

			final FollowersBean bean = listFoll.get(position);
			// Visibility is set on every bind rather than only at inflate, so a recycled row
			// always hides the arrow and shows the location.
			holder.ivRightArrow.setVisibility(View.GONE);
			holder.tvLocation.setVisibility(View.VISIBLE);
			holder.tvName.setText(bean.getFirstName() + " " + bean.getLastName());
			holder.tvLocation.setText(bean.getLocation());

			setUserImage(getApplicationContext(), holder.ivImage, bean.getProPic());

			// A new listener is set on each bind and captures this position's bean, so a recycled
			// row opens the right profile through the "itemUserId" extra.
			vi.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(FollowersActivity.this, ProfileActivity.class).putExtra("itemUserId", bean.getId()));
				}
			});

			return vi;
		}

		public class ViewHolder
		{
			public ImageView ivImage, ivRightArrow;
			public TextView tvName, tvLocation;
		}
	}
}
