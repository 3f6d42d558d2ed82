/*
 * Lists the signed-in user's notifications page by page and opens the related item or trade when
 * one is tapped. onCreate sets up the header and the paging list view, then requests page 1; the
 * list view's load-more callback requests each later page after bumping pageCounter.
 * callListNotificationWS posts the user id, page and page size, appends parsed NotificationBeans
 * to the activity's list, and tells the list view whether more pages may exist.
 * NotificationAdapter reads that same list, so appended rows appear once it is notified.
 */
package com.cyvaro.notification;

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
import com.cyvaro.bean.NotificationBean;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.trade.ViewTradeActivity;
import com.galvovik.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListNotificationActivity extends BaseActivity {

  PagingListView lvList;
  List<NotificationBean> list = new ArrayList<NotificationBean>();
  /**
   * Holds the last requested page number, which is 0 before the first request. onCreate and the
   * load-more callback increment it before each call, and the error listener rolls it back by one.
   */
  int pageCounter = 0;
  /**
   * Counts the entries received in the latest page; it is compared with the page size to decide
   * whether another page may exist.
   */
  int totalRecord = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_notification);
    tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
    tvHeaderText.setVisibility(View.VISIBLE);
    tvHeaderText.setText(R.string.header_notification);
    ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
    ibHeaderBack.setVisibility(View.VISIBLE);
    ibHeaderBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    lvList = (PagingListView) findViewById(R.id.lvTrades);
    lvList.setPagingableListener(new PagingListView.Pagingable() {

      @Override
      public void onLoadMoreItems() {
        pageCounter++;
        callListNotificationWS(pageCounter);
      }

    });
    // The pre-increment makes the first request page 1, the value the response handler uses to
    // attach the adapter and to manage the loader.
    callListNotificationWS(++pageCounter);
    // Resets the inherited unread counter to "0" once this screen has been opened.
    unreadNotiCounter = "0";
  }

  /**
   * The parameter shadows the field, so the listeners see the page this call asked for even if the
   * field changes before the response arrives.
   */
  public void callListNotificationWS(final int pageCounter) {
    totalRecord = 0;
    // Only the first page shows the full-screen loader; later pages rely on the paging list view's
    // own loading state.
    if (pageCounter == 1)
      showLoader(this, getString(R.string.alert_notification));
    JSONObject listNotificationReqObject = null;
    RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
    String serverRequest = Constant.WEBSERVICE_LIST_NOTIFICATION;
    Log.d("", "List Notification Server Request" + serverRequest);
    try {
      listNotificationReqObject = new JSONObject();
      listNotificationReqObject.put(Constant.TAG_USER_ID, currentLoginUserId);
      listNotificationReqObject.put(Constant.TAG_PAGE, pageCounter);
      // Sends the page size alongside the page number, so the server returns at most that many
      // entries per page.
      listNotificationReqObject.put(Constant.TAG_PAGE_LIMIT, Constant.TAG_PAGINATION_RECORDS);
      Log.d("", "List Notification Request---" + listNotificationReqObject.toString());
    } catch (Exception e1) {
      Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG).show();
    }
    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, listNotificationReqObject, new Response.Listener<org.json.JSONObject>() {
      public void onResponse(org.json.JSONObject response) {
        try {
          Log.e("", "List Notification Response : " + response.toString());
          JSONObject serverResponse = response.getJSONObject(Constant.LIST_NOTIFICATION_TAG_ACTION);
          Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
          Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
          if (!serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
            JSONArray notification = serverResponse.getJSONArray(Constant.TAG_PUSH_MESSAGES);
            for (int i = 0; i < notification.length(); i++) {
              totalRecord++;
              JSONObject detail = notification.getJSONObject(i);
              NotificationBean bean = new NotificationBean();
              bean.setId(detail.getString(Constant.TAG_ID));
              // tradeID is an inherited field, so after the loop it holds the last entry's id.
              tradeID = detail.getString(Constant.TAG_ADD_TO_PURCHASE_LIST_ID);
              bean.setAddtopurchaselistId(tradeID);
              bean.setFromUserId(detail.getString(Constant.TAG_FROM_USER_ID));
              bean.setToUserId(detail.getString(Constant.TAG_TO_USER_ID));
              bean.setDeviceId(detail.getString(Constant.TAG_DEVICE_ID));
              bean.setReadflag(detail.getString(Constant.TAG_READ_FLAG));
              bean.setMessage(detail.getString(Constant.TAG_MESSAGE));
              bean.setCreated(detail.getString(Constant.TAG_CREATED));
              bean.setModified(detail.getString(Constant.TAG_MODIFIED));
              bean.setTradestatus(detail.getString(Constant.TAG_TRADE_STATUS));
              bean.setFromUsername(detail.getString(Constant.TAG_FROM_USERNAME));
              bean.setToUsername(detail.getString(Constant.TAG_TO_USERNAME));
              bean.setProfilepicture(detail.getString(Constant.TAG_PROFILE_PICTURE));
              bean.setTime(detail.getString(Constant.TAG_TIME));
              bean.setNotificationtype(detail.getString(Constant.TAG_NOTIFICATION_TYPE));
              list.add(bean);
            }
            // An adapter is built over the growing list for page 1; later pages only notify it,
            // keeping the scroll position.
            if (pageCounter == 1)
              lvList.setAdapter(new NotificationAdapter(list));
            else
              ((BaseAdapter) lvList.getAdapter()).notifyDataSetChanged();
            // A full page, e.g. 10 entries with a page size of 10, means more may follow, while a
            // short page such as 7 ends paging.
            if (totalRecord == Constant.TAG_PAGINATION_RECORDS) {
              lvList.onFinishLoading(false, null);
              lvList.setHasMoreItems(true);
            } else {
              lvList.onFinishLoading(false, null);
              lvList.setHasMoreItems(false);
            }
            if (pageCounter == 1)
              hideLoader(ListNotificationActivity.this);
          } else {
            if (pageCounter == 1)
              hideLoader(ListNotificationActivity.this);
            // A fail status stops paging. The popup appears only for page 1, so a failing later
            // page ends scrolling without a dialog.
            lvList.onFinishLoading(false, null);
            lvList.setHasMoreItems(false);
            if (pageCounter == 1)
              displayPopUp(Ws_Message, false);
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (pageCounter == 1)
            hideLoader(ListNotificationActivity.this);
          lvList.onFinishLoading(false, null);
          // The adapter exists only once page 1 has been handled, hence the null check; for later
          // pages this shows the entries added before the failure.
          if (lvList.getAdapter() != null)
            ((BaseAdapter) lvList.getAdapter()).notifyDataSetChanged();
          Toast.makeText(ListNotificationActivity.this, "Error occurs while listing trades", Toast.LENGTH_LONG).show();
        }
      }
    }, new Response.ErrorListener() {
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        hideLoader(ListNotificationActivity.this);
        // The load ends and the failed page is asked for again on the next scroll.
        ListNotificationActivity.this.pageCounter = pageCounter - 1;
        lvList.onFinishLoading(true, null);
      }
    });
    // The timeout comes from Constant.TIME_STEMP, with one retry at the same timeout.
    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP, 1, 1.0f));
    queue.add(jsObjRequest);
  }

  /**
   * Keeps a reference to the list passed in, which is the activity's own list rather than a copy,
   * so notifyDataSetChanged after appending is enough to show new rows.
   */
  public class NotificationAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    List<NotificationBean> list = new ArrayList<NotificationBean>();

    public NotificationAdapter(List<NotificationBean> list) {
      this.list = list;
      inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
      return list.size();
    }

    public Object getItem(int position) {
      return list.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View vi = convertView;
      ViewHolder holder;
      if (convertView == null) {
        vi = inflater.inflate(R.layout.row_notification, null);
        holder = new ViewHolder();
        holder.ivIcon = (ImageView) vi.findViewById(R.id.ivIcon);
        holder.tvItemName = (TextView) vi.findViewById(R.id.tvItemName);
        holder.tvItemDesc = (TextView) vi.findViewById(R.id.tvItemDesc);
        vi.setTag(holder);
      } else
        holder = (ViewHolder) vi.getTag();
      final NotificationBean bean = list.get(position);
      holder.tvItemName.setText(bean.getMessage());
      // modified must be a numeric string; it is shown through the inherited date formatter.
      holder.tvItemDesc.setText(getDateCurrentTimeZone(Long.valueOf(bean.getModified())));
      setUserImage(ListNotificationActivity.this, holder.ivIcon, bean.getProfilepicture());
      vi.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Type "1" opens the item detail with the purchase-list id as "itemid"; every other type
          // opens the trade view with the same id as "tradeid".
          if (bean.getNotificationtype().equalsIgnoreCase("1"))
            startActivity(new Intent(ListNotificationActivity.this, ItemDetailActivity.class).putExtra("itemid", bean.getAddtopurchaselistId()));

          else
            startActivity(new Intent(ListNotificationActivity.this, ViewTradeActivity.class).putExtra("tradeid", bean.getAddtopurchaselistId()));
        }
      });
      return vi;
    }


    public class ViewHolder {
      public ImageView ivIcon;
      public TextView tvItemName;
      public TextView tvItemDesc;
    }
  }
}
