/*
 * Shows the signed-in user's chat conversations as a list and opens a chat with the other
 * participant when a row is tapped. onCreate wires the header buttons, title and unread badge, and
 * finds the list view. onResume then calls getChatMessageUserList each time the screen is shown,
 * which posts the user id to the chat-user web service through the shared Volley queue. The
 * response handler turns each JSON entry into a ChatUserBean in listMessages, the single list that
 * the inner MessageAdapter reads. The adapter binds a name, a content preview and a
 * calendar-relative date for each row.
 */
package com.cyvaro.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.cyvaro.bean.ChatUserBean;
import com.cyvaro.chat.ChatActivity;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.notification.ListNotificationActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMessageActivity extends BaseActivity {
  
  ListView lvMessages;
  /**
   * The response handler fills this list and MessageAdapter reads it by position; it is cleared at
   * the start of each fetch.
   */
  List<ChatUserBean> listMessages = new ArrayList<ChatUserBean>();
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message);
    tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
    // The badge is hidden when the inherited counter is empty or "0", and otherwise shows the
    // counter text as it is, e.g. "3".
    if(unreadNotiCounter.equals("") || unreadNotiCounter.equalsIgnoreCase("0")){
      tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
    }
    else{
      tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
      tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
    }
    ibHeaderHome = (ImageButton) findViewById(R.id.ibHeaderHome);
    ibHeaderHome.setVisibility(View.VISIBLE);
    ibHeaderHome.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // CLEAR_TOP returns to a dashboard already in the task instead of stacking a new one above
        // this screen.
        startActivity(new Intent(ListMessageActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
    });
    ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
    ibHeaderNotification.setVisibility(View.VISIBLE);
    ibHeaderNotification.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        startActivity(new Intent(ListMessageActivity.this, ListNotificationActivity.class));
      }
    });
    ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
    ibHeaderBack.setVisibility(View.VISIBLE);
    ibHeaderBack.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        finish();
      }
    });
    tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
    tvHeaderText.setVisibility(View.VISIBLE);
    tvHeaderText.setText(R.string.header_message);
    lvMessages = (ListView) findViewById(R.id.lvMessages);
  }

  /**
   * Runs on first show and on every return, e.g. back from ChatActivity, so unread states are
   * fetched again; without a connection only the network alert is shown and the rows already
   * listed stay.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (isOnline()) {
      getChatMessageUserList(currentLoginUserId);
    } else {
      WebNetworkAlert();
    }
  }

  /**
   * Returns as soon as the request is queued; listMessages is filled later on the response, and
   * the loader stays up until either the response or the error listener runs.
   */
  public void getChatMessageUserList(String user_id) {
    // The list is cleared before the request, so repeated resumes do not duplicate rows. The
    // adapter already shown is told, so the list view never lays out stale rows.
    listMessages.clear();
    if (lvMessages.getAdapter() != null)
      ((BaseAdapter) lvMessages.getAdapter()).notifyDataSetChanged();
    showLoader(getApplicationContext(), getString(R.string.alert_fetchUserlist));
    JSONObject listchatuserReqObject = null;
    RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
    String serverRequest = Constant.WEBSERVICE_LIST_CHAT_USER;
    Log.e("", "ChatUserlist URL : " + serverRequest);
    try {

      listchatuserReqObject = new JSONObject();
      listchatuserReqObject.put(Constant.TAG_USERID, user_id);
      Log.d("", "List chat user Request--->" + listchatuserReqObject.toString());
    } catch (Exception e) {
    }
    // POSTs the body holding the user id; Volley delivers both listeners on the main thread, so
    // they may touch views directly.
    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, listchatuserReqObject, new Response.Listener<org.json.JSONObject>() {
      public void onResponse(org.json.JSONObject response) {
        try {
          Log.e("", "List chat user Response : " + response.toString());
          JSONObject serverResponse = response.getJSONObject(Constant.LISTCHATUSER_ACTION);
          Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
          Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
          // Any status other than the fail value counts as success. Every listed field must be
          // present, since getString throws on a missing key and the catch below then ends the
          // loop.
          if (!serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
            JSONArray listmessage = serverResponse.getJSONArray("listmymessages");
            Log.e("", "List chat users array: " + listmessage.toString());
            for (int i = 0; i < listmessage.length(); i++) {
              JSONObject msgObj = listmessage.getJSONObject(i);
              ChatUserBean user = new ChatUserBean();
              user.setId(msgObj.getString(Constant.TAG_ID));
              user.setToUserid(msgObj.getString("to_userid"));
              user.setFromUserid(msgObj.getString("from_userid"));
              user.setMessage_type(msgObj.getString("message_type"));
              user.setUnreadFlag(msgObj.getString("unread_flag"));
              user.setMessage(msgObj.getString("msg").toString().trim());
              user.setImageURL(msgObj.getString("img_url"));
              user.setVideoURL(msgObj.getString("video_url"));
              user.setOrder(msgObj.getString("order"));
              user.setIsActive(msgObj.getString("isactive"));
              user.setDeleteFlag(msgObj.getString("deleteflag"));
              user.setCreated(msgObj.getString("created"));
              user.setModified(msgObj.getString("modified"));
              user.setFirstname(msgObj.getString("firstname").toString().trim());
              user.setLastname(msgObj.getString("lastname").toString().trim());
              // Zero or negative counts are stored as "0", e.g. 3 becomes "3" and -1 becomes "0",
              // so the bean always holds a non-negative number as text.
              int unreadCount = msgObj.getInt("unreadmsgcounter");
              if(unreadCount > 0)
                user.setUnreadmsgcounter(String.valueOf(unreadCount));
              else
                user.setUnreadmsgcounter("0");
              listMessages.add(user);
              lvMessages.setAdapter(new MessageAdapter());
            }
            hideLoader(getApplicationContext());
          } else {
            hideLoader(getApplicationContext());
            // On a fail status the server's status and message appear as a popup, and the list
            // stays empty because it was cleared before the request.
            displayPopUp(Ws_Status, Ws_Message, true);
          }
        } catch (Exception e) {
          // Malformed or incomplete JSON lands here; beans added before the failing entry stay in
          // listMessages and remain visible.
          hideLoader(getApplicationContext());
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      public void onErrorResponse(VolleyError error) {
        // Network and server errors only dismiss the loader, so the list stays cleared until the
        // next resume.
        hideLoader(getApplicationContext());
        error.printStackTrace();
      }
    });
    // Sets a 5 second timeout and one retry; a backoff multiplier of 1.0 keeps the retry at the
    // same 5 seconds.
    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
    queue.add(jsObjRequest);
  }
  
  /**
   * Reads listMessages from the enclosing activity directly, so rows reflect whatever the list
   * holds when the view asks for them.
   */
  public class MessageAdapter extends BaseAdapter
  {
    private LayoutInflater inflater=null;
    boolean[] pos ;
    public MessageAdapter() 
    {   
      inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // pos holds one read/unread flag per row, sized to the list at the moment the adapter is
      // built.
      pos = new boolean[listMessages.size()];
    }

    public int getCount() {
      return listMessages.size();
    }

    public Object getItem(int position) {
      return listMessages.get(position);
    }

    public long getItemId(int position) {
      return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
      View vi = convertView;
      ViewHolder holder;
      // A row is inflated only when no recycled view is passed in. A recycled view carries its
      // ViewHolder in its tag, so the child lookups run once per row view.
      if(convertView == null)
      {
        vi = inflater.inflate(R.layout.row_message, null);
        holder = new ViewHolder();
        holder.tvName = (TextView) vi.findViewById(R.id.tvName);
        holder.tvDate = (TextView) vi.findViewById(R.id.tvDate);
        holder.tvDesc = (TextView) vi.findViewById(R.id.tvDesc);
        holder.cbMessage = (CheckBox) vi.findViewById(R.id.cbMessage);
        holder.tvUnreadCounter = (TextView) vi.findViewById(R.id.tvUnreadCounter);
        vi.setTag(holder);
      }
      else
        holder=(ViewHolder)vi.getTag();
      final ChatUserBean bean = listMessages.get(position);
      // An unread flag of "0" marks the row as read and hides the checkbox. INVISIBLE still
      // reserves the checkbox's space in the layout.
      pos[position] = bean.getUnreadFlag().toString().equalsIgnoreCase("0");
      if(pos[position] == true)
        holder.cbMessage.setVisibility(View.INVISIBLE);
      else
        holder.cbMessage.setVisibility(View.VISIBLE);
      holder.tvName.setText(bean.getFirstname()+" "+bean.getLastname());
      // Message type "1" previews as "Image", "2" as "Video", and any other type shows the trimmed
      // message text.
      if(bean.getMessage_type().equalsIgnoreCase("1"))
      {
        holder.tvDesc.setText("Image");
      }
      else if(bean.getMessage_type().equalsIgnoreCase("2"))
      {
        holder.tvDesc.setText("Video");
      } 
      else
      {
        holder.tvDesc.setText(bean.getMessage());
      }
      
      Date currentDate = new Date();
      // modified must be a numeric string for Long.valueOf.
      Date messageDate = getCurrentDate(Long.valueOf(bean.getModified()));
      Log.i("", "currentDate=====>"+currentDate);
      Log.i("", "messageDate=====>"+messageDate);
      // Formatting both dates to MM-dd-yyyy and parsing them back drops the time of day, leaving
      // each at local midnight, so the checks below compare calendar days.
      SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
      try{
              String current = sdf.format(currentDate);
              String message = sdf.format(messageDate);
              Date cDate = sdf.parse(current); 
              Date mDate = sdf.parse(message);
              // On the same calendar day only the time is shown, e.g. a message from 08:15 today
              // shows its time rather than a date.
              if(cDate.equals(mDate))
              {
                Log.i("", "Date Equals=====>");
                holder.tvDate.setText(getTime(Long.valueOf(bean.getModified())));
              }
              else
              {
                if(cDate.after(mDate))
                {
              // whole days between the two midnights; rounding absorbs DST shifts
              long dayDiff = Math.round((cDate.getTime() - mDate.getTime()) / (double) (24 * 60 * 60 * 1000));
              // For example, a message sent Monday 23:50 and viewed Wednesday 00:10 has midnights
              // two days apart, so dayDiff is 2 and the weekday name is shown. A dayDiff of 1
              // shows "Yesterday", and 7 or more falls through to the full date.
              if(dayDiff == 1)
              {
                Log.i("", "Yesterday=====>");
                holder.tvDate.setText("Yesterday");
              } 
              else if(dayDiff <= 6)
              {
                Log.i("", "DAY EEEE=====>");
                holder.tvDate.setText(getDayName(Long.valueOf(bean.getModified())));
              }
              else
              {
                Log.i("", "DATE MMM, dd yyyy=====>");
                holder.tvDate.setText(getDateCurrentTimeZone(Long.valueOf(bean.getModified())));
              }
                }
              }
      }
      catch (ParseException e){
          e.printStackTrace();
      }
      // The counter view is hidden on every row, so the bean's unreadmsgcounter is not displayed
      // in this list.
      holder.tvUnreadCounter.setVisibility(View.GONE);
      vi.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          String toid = bean.getToUserid();
          String fromid = bean.getFromUserid();
          // The chat opens with the other participant. If the current user received the message,
          // the sender's id is passed; otherwise the recipient's is. For example, to=5, from=9 and
          // current user 5 passes 9.
          if(toid.equalsIgnoreCase(currentLoginUserId))
            startActivity(new Intent(ListMessageActivity.this, ChatActivity.class).putExtra("ToUserid", fromid));
          else
            startActivity(new Intent(ListMessageActivity.this, ChatActivity.class).putExtra("ToUserid", toid));
        }
      });
      return vi;
    }  
    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    public class ViewHolder{
      TextView tvName;
      TextView tvDate;
      TextView tvDesc;
      CheckBox cbMessage;
      TextView tvUnreadCounter;
    }
  }

}
