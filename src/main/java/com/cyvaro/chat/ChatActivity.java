/*
 * Shows one chat between the logged-in user and the peer id passed in the starting intent.
 * Messages are kept in a local database and synced with a web service. Loading goes through
 * getChatMessageUserList: it sends the newest stored timestamp, writes each returned message to
 * the database, then redraws the list from the whole stored conversation; when offline, the list
 * is read straight from the database. A Handler runnable repeats the load every 10 seconds between
 * onResume and onPause. Text is sent through btnSend and postMessage; images are picked or
 * captured, uploaded as multipart in an AsyncTask, and the name the server returns is posted as an
 * image message.
 */
package com.cyvaro.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.cyvaro.bean.ChatMessageBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.database.DataBaseAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation screen. The peer comes from the ToUserid extra, and the local user comes from
 * the inherited currentLoginUserId.
 */
public class ChatActivity extends BaseActivity {
      ListView lvChatMessages;
     EditText etMessage;
    /**
     * handler and runnable form the polling loop: runnable is built in onCreate, first posted by
     * onResume and removed by onPause.
     */
    Handler handler;
    Runnable runnable;

    /**
     * Shared by the loaders, the send callback and ChatMessageAdapter, which reads it directly;
     * every reassignment or add below is followed by setting a new adapter.
     */
    List<ChatMessageBean> listMessages = new ArrayList<ChatMessageBean>();
    /**
     * Peer user id from the ToUserid extra; it stays null when the extra is absent. It is used as
     * the peer in every list request and is given to each new ChatMessageBean.
     */
    String ToUserid;
    /**
     * Message type codes as compared against the message_type field. Only TYPE_IMAGE changes how a
     * row is drawn or clicked, so every other type, video included, is drawn as a text row.
     */
    String TYPE_TEXT = "3";
    String TYPE_IMAGE = "1";
    String TYPE_VIDEO = "2";

    /**
     * Incremented only by fail replies to the list request and never set back in this class. The
     * visible retry after a fail therefore happens at most twice over the life of the activity.
     */
    int failureCounter = 0;
    /**
     * Taken from every parsed list reply, before its status is checked, and drawn beside every
     * incoming row. It stays null until the first reply arrives, for example after an offline
     * start.
     */
    String profilepicture;

    /**
     * Set from the extra of the same name; when true, leaving the chat opens the dashboard first.
     */
    boolean isFromNotification = false;
    /**
     * Binds the header and views, reads the two extras, then loads the conversation once: from the
     * server with the loader when online, otherwise from the local database after the network
     * alert. The polling runnable is only created here; onResume is what starts it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
        tvHeaderText.setVisibility(View.VISIBLE);
        tvHeaderText.setText(R.string.header_chat);
        etMessage = (EditText) findViewById(R.id.etMessage);

        ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
        ibHeaderBack.setVisibility(View.VISIBLE);
        ibHeaderBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkForExit();
            }
        });

        if(getIntent().hasExtra("isFromNotification")){
            isFromNotification = getIntent().getBooleanExtra("isFromNotification",false);
        }

        if(getIntent().hasExtra("ToUserid")){
            ToUserid=getIntent().getStringExtra("ToUserid");
        }

        lvChatMessages = (ListView) findViewById(R.id.lvChatMessages);

        if (isOnline()) {
            getChatMessageUserList(ToUserid,currentLoginUserId,true);
        }else{
            WebNetworkAlert();
            // Offline path: the list is replaced by the whole stored conversation for this pair,
            // and a new adapter is set so getCount sees the new list.
            listMessages.clear();
            DataBaseAdapter db = new DataBaseAdapter(getApplicationContext());
            listMessages = db.getAllChatMessages(ToUserid,currentLoginUserId);
            lvChatMessages.setAdapter(new ChatMessageAdapter());
            // Scrolls to the last row; for an empty list the argument is -1.
            lvChatMessages.setSelection(listMessages.size() - 1);
        }


        // Polls for new messages and reschedules itself every 10 seconds
        handler = new Handler();
        // Each run does what loadData(false) does and then reposts itself. It does not wait for
        // the network reply, so a reply slower than 10 s can overlap the next request.
        runnable = new Runnable() {

            @Override
            public void run() {
                if (isOnline()) {
                    getChatMessageUserList(ToUserid,currentLoginUserId,false);
                } else {
                    WebNetworkAlert();
                    listMessages.clear();
                    DataBaseAdapter db = new DataBaseAdapter(getApplicationContext());
                    listMessages = db.getAllChatMessages(ToUserid,currentLoginUserId);
                    lvChatMessages.setAdapter(new ChatMessageAdapter());
                    lvChatMessages.setSelection(listMessages.size() - 1);
                }
                handler.postDelayed(runnable, 10000);
            }
        };
    }

    /**
     * Removes the pending poll so no new request starts while the activity is paused; a request
     * already in the Volley queue still completes and updates the list.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Same online/offline branch as onCreate and the poll. The caller's showLoad is passed through
     * unchanged, so the same flag decides whether the callbacks hide the loader.
     */
    public void loadData(boolean showLoad) {
        if (isOnline()) {
            getChatMessageUserList(ToUserid,currentLoginUserId,showLoad);
        } else {
            WebNetworkAlert();
            listMessages.clear();
            DataBaseAdapter db = new DataBaseAdapter(getApplicationContext());
            listMessages = db.getAllChatMessages(ToUserid,currentLoginUserId);
            lvChatMessages.setAdapter(new ChatMessageAdapter());
            lvChatMessages.setSelection(listMessages.size() - 1);
        }
    }
    /**
     * Called from the header back button and the back key. When the chat was opened from a
     * notification, the dashboard is started before finishing, so leaving the chat lands there;
     * otherwise the activity only finishes.
     */
    public void checkForExit() {
        if(isFromNotification){
            startActivity(new Intent(ChatActivity.this, DashboardActivity.class));
            finish();
        }else {
            this.finish();
        }
    }

    /**
     * Only the first back key event (repeat count 0) triggers checkForExit; repeats from a held
     * key do not. The event is still passed to super, so its own back handling runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            checkForExit();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Each resume schedules the first poll 15000 ms later; after that the runnable repeats every
     * 10000 ms. On first start the initial load already ran in onCreate.
     */
    @Override
    protected void onResume() {

        super.onResume();
        handler.postDelayed(runnable, 15000);
    }

    /**
     * The parameters only shape the request body; the success path and the retry use the ToUserid
     * and currentLoginUserId fields. showLoad decides whether the loader is shown, whether it is
     * hidden on each exit path, and whether a fail reply is retried.
     */
    public void getChatMessageUserList(String to_userid, String from_userid, boolean showLoad) {
        // The list is emptied before the request goes out and is only refilled in the non-fail
        // branch of the response. A fail status, a parse exception or a network error leaves it
        // empty. The adapter already shown is told, so the list view never lays out stale rows.
        listMessages.clear();
        if (lvChatMessages.getAdapter() != null) {
            ((BaseAdapter) lvChatMessages.getAdapter()).notifyDataSetChanged();
        }
        // The newest timestamp in the local table is sent as date, and the reply is merged into
        // that table rather than replacing it.
        DataBaseAdapter db = new DataBaseAdapter(getApplicationContext());
        String ListMessagetimestamp = db.getMaximumTimeStampForChat();

        if(showLoad){
            showLoader(getApplicationContext(), getString(R.string.alert_messages));
        }
        RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
        String serverRequest = Constant.WEBSERVICE_LIST_MESSAGE;
        Log.e("", "listMessage URL : " + serverRequest);
        JSONObject listMessageReqObject = null;
        // A failure while building the body is ignored, and the request is still sent with
        // whatever fields were already set.
        try {
            listMessageReqObject = new JSONObject();

            listMessageReqObject.put("from_userid", from_userid);
            listMessageReqObject.put("to_userid", to_userid);
            listMessageReqObject.put("date", ListMessagetimestamp);

            Log.d("", "listMessage Request--->" + listMessageReqObject.toString());
        } catch (Exception e) {

        }

        // The reply must hold an object under LISTCHAT_ACTION with status, message and
        // profilepicture, and a listmessages array unless it failed. Any missing key throws into
        // the catch below, leaving the list cleared.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, listMessageReqObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("", "listMessage Response : " + response.toString());
                    JSONObject serverResponse = response.getJSONObject(Constant.LISTCHAT_ACTION);

                    Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
                    Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);

                    profilepicture = serverResponse.getString("profilepicture");

                    // Any status other than the fail constant (compared ignoring case) counts as
                    // success, including an empty listmessages array, which still triggers a
                    // redraw from the database.
                    if (!serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
                        unreadMessageCounter = "0";

                        JSONArray listmessage = serverResponse.getJSONArray("listmessages");
                        Log.e("","list messages array: "+listmessage.toString());
                        // Each returned message is written to the local table in turn. If a later
                        // element lacks a key, the exception stops the loop, the earlier ones stay
                        // stored, and no redraw happens.
                        for (int i = 0; i < listmessage.length(); i++) {
                            JSONObject msgObj = listmessage.getJSONObject(i);
                            ChatMessageBean chatmessage = new ChatMessageBean();
                            chatmessage.setId(msgObj.getString(Constant.TAG_ID));
                            chatmessage.setTo_userid(msgObj.getString("to_userid"));
                            chatmessage.setFrom_userid(msgObj.getString("from_userid"));
                            chatmessage.setMessageType(msgObj.getString("message_type"));
                            chatmessage.setUnreadFlag(msgObj.getString("unread_flag"));
                            chatmessage.setMessage(msgObj.getString("msg").toString().trim());
                            chatmessage.setImageURL(msgObj.getString("img_url"));
                            chatmessage.setVideoURL(msgObj.getString("video_url"));
                            chatmessage.setOrder(msgObj.getString("order"));
                            chatmessage.setIsActive(msgObj.getString("isactive"));
                            chatmessage.setDeleteFlag(msgObj.getString("deleteflag"));
                            chatmessage.setCreated(msgObj.getString("created"));
                            chatmessage.setModified(msgObj.getString("modified"));
                            DataBaseAdapter db = new DataBaseAdapter(getApplicationContext());
                            db.addChatMessage(chatmessage);
                        }

                        // The view is rebuilt from the full stored conversation, not from the
                        // reply, so messages fetched by earlier polls stay visible after an empty
                        // reply.
                        DataBaseAdapter db = new DataBaseAdapter(getApplicationContext());
                        listMessages = db.getAllChatMessages(ToUserid,currentLoginUserId);
                        lvChatMessages.setAdapter(new ChatMessageAdapter());
                        lvChatMessages.setSelection(listMessages.size() - 1);

                        if(showLoad) {
                            hideLoader(getApplicationContext());
                        }

                    } else {
                        if(showLoad){
                            hideLoader(getApplicationContext());
                        }

                        // Trace with showLoad true: the counter goes 0 to 1 and the request
                        // repeats; a second fail takes it to 2 and it repeats again; a third fail
                        // stops. Silent polls increment it without retrying, so they use up the
                        // same two retries.
                        if (failureCounter < 2) {
                            failureCounter++;
                            if(showLoad){
                                getChatMessageUserList(ToUserid, currentLoginUserId, showLoad);
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Parse errors hide the loader only if it was shown, and are then just
                    // printed; the list stays empty until the next successful load.
                    if(showLoad) {
                        hideLoader(getApplicationContext());
                    }
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Runs after Volley's retry is used up; only the loader is hidden, and the cleared
            // list stays empty until another load succeeds.
            @Override
            public void onErrorResponse(VolleyError error) {
                if(showLoad){
                    hideLoader(getApplicationContext());
                }
                error.printStackTrace();
            }
        });

        // 5000 ms first timeout, one retry, backoff multiplier 1. Volley adds timeout times
        // multiplier after a failure, so the retry waits 5000 + 5000 = 10000 ms before the error
        // listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));

        queue.add(jsObjRequest);

    }

    public void btnUpload(View view){
        openImageIntent();
    }
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    final int CAMERA_PIC_REQUEST = 1000;
    final int SELECT_PICTURE = 2000;

    /**
     * Dialog item 0 starts the camera and item 1 the gallery, each for a result under its own
     * request code; the dialog closes after either choice.
     */
    private void openImageIntent() {
        final AlertDialog.Builder GetImageFrom = new AlertDialog.Builder(this);
        GetImageFrom.setTitle("Select:");
        final CharSequence[] opsChars = {getResources().getString(R.string.alert_capture_photo), getResources().getString(R.string.alert_open_gallery)};
        GetImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Camera
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                } else if (which == 1) {
                    // Gallery
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, SELECT_PICTURE);
                }
                dialog.dismiss();
            }
        });
        GetImageFrom.show();
    }
    /**
     * Holds the chosen or captured image between picking and upload. It is reset to null after an
     * upload starts, so a later result without an image does not resend the previous one.
     */
    Uri selectedImage = null;

    /**
     * Turns a gallery or camera result into a file path and uploads it. Cancelled results and null
     * data leave selectedImage unchanged. A camera result without a data URI carries a bitmap in
     * its data extra, which is passed to the inherited getImageUri to obtain a URI. Any exception
     * is printed and the result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == SELECT_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        selectedImage = data.getData();
                    }
                }
            } else if (requestCode == CAMERA_PIC_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.getData() == null) {
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            Uri tempUri = getImageUri(getApplicationContext(), bitmap);
                            new File(getRealPathFromURI(tempUri));
                            selectedImage = tempUri;
                        } else if (data.getData() != null) {
                            selectedImage = data.getData();
                        } else {
                            MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        }
                    }
                }
            }

            if (selectedImage != null) {
                // The path comes from the content resolver: with no cursor the URI's own path is
                // used, otherwise the DATA column of the first row.
                Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                if (cursor == null) {
                    imageName = selectedImage.getPath().toString();

                } else {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    Log.e("UploadItemActivity", "idx :: " + idx);
                    imageName = cursor.getString(idx);
                    Log.e("selectedImageURI", imageName);
                    if (cursor != null) {
                        cursor.close();
                    }
                    Log.e("UploadItemActivity", "Image Pathe ::  " + imageName);
                }


                uploadProfileImages(imageName, true);
                selectedImage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of the picked file; convertStringToJson later overwrites it with the image name from
     * the server.
     */
    String imageName;
    long size;

    /**
     * A file of 20,000,000 bytes or more gets a popup and is not sent. File.length returns 0 for a
     * missing file, so a bad path passes the check and fails inside the task, where the exception
     * is only logged.
     */
    public void uploadProfileImages(final String image, boolean willShowPopup) {

        size = new File(image).length();
        if(size >= 20000000){
            displayPopUp("Stop", "File Size is larger then 10 MB", false);
        }else{
            new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // A new HTTP/1.1 client is built for each upload, and the file goes in a
                        // part named photo. execute blocks this background thread until
                        // PhotoUploadResponseHandler has read the reply.
                        HttpParams param = new BasicHttpParams();
                        param.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                        DefaultHttpClient mHttpClient= new DefaultHttpClient(param);

                        HttpPost httppost = new HttpPost(Constant.WEBSERVICE_UPLOAD_CHAT_IMAGE);
                        MultipartEntity multipartEntity = new MultipartEntity();
                        multipartEntity.addPart("photo", new FileBody(new File(image.toString())));
                        totalSize = (int) multipartEntity.getContentLength();

                        httppost.setEntity(multipartEntity);
                        mHttpClient.execute(httppost,new PhotoUploadResponseHandler());
                    } catch (Exception ex) {
                        Log.e("UploadItemActivity", "Upload Photo Exception: " + ex.getLocalizedMessage(), ex);
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {

                }

                @Override
                protected void onPostExecute(String result) {

                }
            }.execute();
        }
    }
    int totalSize = 0;

    /**
     * Runs on the AsyncTask's background thread. It reads the whole body as a string and hands it
     * to convertStringToJson; its return value is not used.
     */
    private class PhotoUploadResponseHandler implements ResponseHandler<Object> {

        @Override
        public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity r_entity = response.getEntity();
            String responseString = EntityUtils.toString(r_entity);

            Log.d("UploadItemActivity", "Upload Photo Response: " + responseString);
            convertStringToJson(responseString);

            return null;
        }

    }
    /**
     * Expects uploaditemimage.imagename in the reply. That name replaces imageName and goes into a
     * new TYPE_IMAGE bean captioned "Image Sent", which takes the same postMessage path as typed
     * text. Malformed JSON is printed and nothing is posted.
     */
    void convertStringToJson(String responseStr) {
        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            JSONObject obj = jsonObj.getJSONObject("uploaditemimage");
            Log.e("ChatActivity", "Image Name "+obj.getString("imagename"));
            imageName = obj.getString("imagename");

            ChatMessageBean chatmessage= new ChatMessageBean("",ToUserid,currentLoginUserId,TYPE_IMAGE,"","Image Sent",obj.getString("imagename"),"","","","",String.valueOf(System.currentTimeMillis()),"","");
            postMessage(chatmessage);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Trims the typed text and clears the field in either case. Only non-empty text is posted;
     * whitespace-only input gets the invalid-message popup. The timestamp is the device clock in
     * milliseconds, as a string.
     */
    public void btnSend(View view){
        String message = etMessage.getText().toString().trim();
        etMessage.setText("");
        if(message.length()>0){

            ChatMessageBean chatmessage= new ChatMessageBean("",ToUserid,currentLoginUserId,TYPE_TEXT,"",message,"","","","","",String.valueOf(System.currentTimeMillis()),"","");
            postMessage(chatmessage);

        }else{
            displayPopUp("Please Enter valid message",false);
        }
    }

    /**
     * Offline, the message is neither queued nor stored: only the network alert shows.
     */
    public void postMessage(ChatMessageBean chatmessage) {
        if (isOnline()) {
                callPostMessage(chatmessage);
        } else {
            WebNetworkAlert();
        }
    }

    /**
     * unread_flag is always sent as "1". On success the local bean is appended to the shown list
     * without being written to the database, so it shows until the next list load clears the list
     * and reloads it from the table. A fail status shows a popup; a network error is only printed.
     */
    public void callPostMessage(final ChatMessageBean bean) {

        RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
        String serverRequest = Constant.WEBSERVICE_POST_MESSAGE;
        Log.e("", "postMessage URL : " + serverRequest);
        JSONObject postMessageReqObject = null;
        try {
            postMessageReqObject = new JSONObject();
            postMessageReqObject.put("from_userid", bean.getFrom_userid());
            postMessageReqObject.put("to_userid", bean.getTo_userid());
            postMessageReqObject.put("msg", bean.getMessage());
            postMessageReqObject.put("message_type", bean.getMessageType());
            postMessageReqObject.put("img_url", bean.getImageURL());
            postMessageReqObject.put("video_url", bean.getVideoURL());
            postMessageReqObject.put("unread_flag", "1");

            Log.d("", "postMessage Request--->" + postMessageReqObject.toString());
        } catch (Exception e) {

        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, postMessageReqObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("", "postMessage Response : " + response.toString());
                    JSONObject serverResponse = response.getJSONObject(Constant.POST_MESSAGE_ACTION);

                    Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
                    Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
                    if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
                        displayPopUp(Ws_Status, Ws_Message, false);
                    } else {
                        listMessages.add(bean);
                        lvChatMessages.setAdapter(new ChatMessageAdapter());
                        lvChatMessages.setSelection(listMessages.size() - 1);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Same timing as the list request: a 5 s first attempt, then one retry that waits 10 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));

        queue.add(jsObjRequest);

    }

    /**
     * Reads listMessages at call time rather than keeping a copy, so the list is only changed just
     * before a new adapter is set or notifyDataSetChanged is called. Row ids are simply positions.
     */
    public class ChatMessageAdapter extends BaseAdapter {
        LayoutInflater inflater;
        boolean[] pos;

        public ChatMessageAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pos = new boolean[listMessages.size()];
            for (int i = 0; i < listMessages.size(); i++) {
                pos[i] = listMessages.get(i).getFrom_userid().equalsIgnoreCase(currentLoginUserId);
            }
        }

        @Override
        public int getCount() {
            return listMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return listMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder{
            public ImageView ivLeftArrow,ivUserLeft,ivRightArrow,ivUserRight,ivLeftMessageImage,ivRightMessageImage,ivRightImageArrow,ivLeftImageArrow;
            public TextView tvLeftMessage,tvRightMessage;
        }

        /**
         * Rows are recycled through ViewHolder, so each branch sets the visibility of all ten
         * holder views; otherwise a recycled row could still show parts of its previous message.
         * Rows from anyone other than the current user (ids compared ignoring case) go on the left
         * with profilepicture, and own rows go on the right with currentLoginprofilePic.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.row_chatmessage, null);

                holder = new ViewHolder();

                holder.ivUserLeft = (ImageView) convertView.findViewById(R.id.ivUserLeft);
                holder.ivUserRight = (ImageView) convertView.findViewById(R.id.ivUserRight);
                holder.ivLeftArrow = (ImageView) convertView.findViewById(R.id.ivLeftArrow);
                holder.ivRightArrow = (ImageView) convertView.findViewById(R.id.ivRightArrow);
                holder.tvLeftMessage = (TextView) convertView.findViewById(R.id.tvLeftMessage);
                holder.tvRightMessage = (TextView) convertView.findViewById(R.id.tvRightMessage);

                holder.ivLeftMessageImage = (ImageView) convertView.findViewById(R.id.ivLeftMessageImage);
                holder.ivRightMessageImage = (ImageView) convertView.findViewById(R.id.ivRightMessageImage);
                holder.ivRightImageArrow = (ImageView) convertView.findViewById(R.id.ivRightImageArrow);
                holder.ivLeftImageArrow = (ImageView) convertView.findViewById(R.id.ivLeftImageArrow);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            final ChatMessageBean bean = listMessages.get(position);

            if (!bean.getFrom_userid().equalsIgnoreCase(currentLoginUserId)) {
                if(bean.getMessageType().equalsIgnoreCase(TYPE_IMAGE)){
                    holder.tvLeftMessage.setVisibility(View.GONE);
                    holder.ivLeftArrow.setVisibility(View.GONE);
                    holder.ivLeftMessageImage.setVisibility(View.VISIBLE);
                    holder.ivLeftImageArrow.setVisibility(View.VISIBLE);
                    setMessageImage(getApplicationContext(),holder.ivLeftMessageImage,bean.getImageURL());
                }else{
                    holder.ivLeftMessageImage.setVisibility(View.GONE);
                    holder.ivLeftImageArrow.setVisibility(View.GONE);
                    holder.tvLeftMessage.setVisibility(View.VISIBLE);
                    holder.ivLeftArrow.setVisibility(View.VISIBLE);
                    holder.tvLeftMessage.setText(bean.getMessage());
                }

                holder.tvRightMessage.setVisibility(View.GONE);
                holder.ivRightArrow.setVisibility(View.GONE);
                holder.ivRightMessageImage.setVisibility(View.GONE);
                holder.ivRightImageArrow.setVisibility(View.GONE);
                holder.ivUserRight.setVisibility(View.GONE);
                holder.ivUserLeft.setVisibility(View.VISIBLE);
                setUserImage(getApplicationContext(), holder.ivUserLeft,profilepicture);
            } else {
                holder.ivLeftMessageImage.setVisibility(View.GONE);
                holder.ivLeftImageArrow.setVisibility(View.GONE);
                holder.tvLeftMessage.setVisibility(View.GONE);
                holder.ivUserLeft.setVisibility(View.GONE);
                holder.ivLeftArrow.setVisibility(View.GONE);
                if(bean.getMessageType().equalsIgnoreCase(TYPE_IMAGE)){
                    holder.tvRightMessage.setVisibility(View.GONE);
                    holder.ivRightArrow.setVisibility(View.GONE);
                    holder.ivRightMessageImage.setVisibility(View.VISIBLE);
                    holder.ivRightImageArrow.setVisibility(View.VISIBLE);
                    setMessageImage(getApplicationContext(),holder.ivRightMessageImage,bean.getImageURL());
                }else{
                    holder.ivRightMessageImage.setVisibility(View.GONE);
                    holder.ivRightImageArrow.setVisibility(View.GONE);
                    holder.tvRightMessage.setVisibility(View.VISIBLE);
                    holder.ivRightArrow.setVisibility(View.VISIBLE);
                    holder.tvRightMessage.setText(bean.getMessage());
                }
                holder.ivUserRight.setVisibility(View.VISIBLE);
                setUserImage(getApplicationContext(), holder.ivUserRight,currentLoginprofilePic);
            }
            // A new listener is set on every bind, so a recycled row opens its current bean. Only
            // image messages react, starting ImageViewActivity with the image URL as the ChatImage
            // extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.getMessageType().equalsIgnoreCase(TYPE_IMAGE)){
                        startActivity(new Intent(ChatActivity.this,ImageViewActivity.class).putExtra("ChatImage",bean.getImageURL()));
                    }
                }
            });
            return convertView;
        }
    }
}
