/*
 * Shows the settings screen: it sets up the header, the unread badges and a slide-in drawer menu,
 * and lets the user flip the push and email notification switches. Each time the screen resumes,
 * both switch states are read from userSharedPref. Tapping a switch flips the in-memory flag and
 * its icon at once, then posts both flags to the server. The flags are only written back to the
 * preferences when the reply's status is not the fail value. Menu buttons toggle the drawer
 * through openCloseMenu and start other screens, and logout clears the user and Facebook data
 * before opening login.
 */
package com.cyvaro.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.cyvaro.categories.CategoriesActivity;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.FollowersActivity;
import com.cyvaro.help.HelpActivity;
import com.cyvaro.inviteFriends.InviteFriendsActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.messages.ListMessageActivity;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.profile.EditProfileActivity;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.trade.MyTradeActivity;
import com.cyvaro.trade.SavedTradeActivity;
import com.cyvaro.uploaditem.UploadItemActivity;
import com.facebook.Session;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SettingActivity extends BaseActivity {

    ImageButton ibMenu;
    FrameLayout parentView;
    ScrollView llMenuBar;
    /**
     * Tracks whether the drawer is open. openCloseMenu, the drawer listener and the back key all
     * update it, so a toggle knows which way to go.
     */
    boolean isOpen = false;
    DrawerLayout mDrawerLayout;
    FrameLayout flMain;
    ImageView ivUserIcon,ivNotification,ivEmailNotification;
    /**
     * Switch states shown on screen. After a tap they can differ from the stored preferences until
     * the server accepts the change.
     */
    boolean isNoti,isEmailNoti;
    boolean isNotification,isEmailNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ibMenu = (ImageButton) findViewById(R.id.ibHeaderMenu);
        ibMenu.setVisibility(View.VISIBLE);
        llMenuBar = (ScrollView) findViewById(R.id.llMenuBar);
        tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
        tvHeaderText.setVisibility(View.VISIBLE);
        tvHeaderText.setText(R.string.header_settings);
        ibHeaderFilter = (ImageButton) findViewById(R.id.ibHeaderFilter);
        ibHeaderFilter.setVisibility(View.GONE);

        ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
        parentView = (FrameLayout) findViewById(R.id.llContent);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(new RightMenuListener());

        /*
         * Header Unread Message Counter
         */
        tvUnreadCounter = (TextView) findViewById(R.id.tvUnreadCounter);
        // An empty or "0" counter hides the menu-header badge; any other text is shown exactly as
        // given.
        if (unreadMessageCounter.equals("") || unreadMessageCounter.equalsIgnoreCase("0")) {
            tvUnreadCounter.setVisibility(View.GONE);
        } else {
            tvUnreadCounter.setVisibility(View.VISIBLE);
            tvUnreadCounter.setText(unreadMessageCounter);
        }

        /*
         * Header Notification
         */
        ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
        ibHeaderNotification.setVisibility(View.VISIBLE);
        // The margin is changed through the view's existing layout params, so the parent must
        // supply MarginLayoutParams or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) ibHeaderNotification.getLayoutParams();
        parms.setMargins(0, 0, 10, 0);
        ibHeaderNotification.setLayoutParams(parms);

        ibHeaderNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(SettingActivity.this,
                        ListNotificationActivity.class));

            }
        });

        tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
        // For the header badge, only the exact string "0" (in any case) hides it.
        if (unreadNotiCounter.equalsIgnoreCase("0")) {
            tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
        } else {
            tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
            tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
        }

        /*
         * Menu Notification
         */
        tvUnreadNotiCounter = (TextView) findViewById(R.id.tvUnreadNotiCounter);
        if (unreadNotiCounter.equals("")
                || unreadNotiCounter.equalsIgnoreCase("0")) {
            tvUnreadNotiCounter.setVisibility(View.GONE);
        } else {
            tvUnreadNotiCounter.setVisibility(View.VISIBLE);
            tvUnreadNotiCounter.setText(unreadNotiCounter);
        }

        // when click menu button
        ibMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openCloseMenu();
            }
        });

        // close menu if touched outside of menu view
        llMenuBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch reported as outside this view toggles the menu. Returning false lets the
                // event carry on through normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    openCloseMenu();
                }
                return false;
            }
        });

        mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    openCloseMenu();
                }
                return false;
            }
        });
        // The two switch icons are only looked up here; onResume draws them, since it runs after
        // onCreate and again whenever the screen returns.
        ivNotification = (ImageView) findViewById(R.id.ivNoti);
        ivEmailNotification = (ImageView) findViewById(R.id.ivEmailNoti);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags default to false when nothing is stored, so the switches start off until a
        // successful update saves them.
        isNoti = userSharedPref.getBoolean(Constant.PREF_PUSH_FLAG,false);
        isEmailNoti = userSharedPref.getBoolean(Constant.PREF_EMAIL_FLAG,false);

        // The profile picture is refreshed on every resume, so a change made in the edit-profile
        // screen shows on return.
        setUserImage(getApplicationContext(), ivUserIcon, currentLoginprofilePic);

        if(isNoti){
            ivNotification.setImageResource(R.drawable.switch_on);
        }else{
            ivNotification.setImageResource(R.drawable.switch_off);
        }

        if(isEmailNoti){
            ivEmailNotification.setImageResource(R.drawable.switch_on);
        }else{
            ivEmailNotification.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * The push switch icon changes before the server replies. The stored preference changes only
     * in the success branch of emailAndPushNotify.
     */
    public void btnivNoti(View v){
        isNoti = !isNoti;
        if(isNoti){
            ivNotification.setImageResource(R.drawable.switch_on);
        }else{
            ivNotification.setImageResource(R.drawable.switch_off);
        }
        emailAndPushNotify(isNoti,isEmailNoti);
    }

    /**
     * Same as the push switch, but flips the email flag. Both flags are always sent together, so
     * the server gets the full current pair.
     */
    public void btnivEmailNoti(View v){
        isEmailNoti = !isEmailNoti;
        if(isEmailNoti){
            ivEmailNotification.setImageResource(R.drawable.switch_on);
        }else{
            ivEmailNotification.setImageResource(R.drawable.switch_off);
        }
        emailAndPushNotify(isNoti,isEmailNoti);
    }

    /**
     * email and push notification
     */

    public void emailAndPushNotify(final boolean isNoti, final boolean isEmailNoti){

        // The parameters shadow the fields of the same names. Being final lets the response
        // listener save exactly the values that were sent, even if the fields change while the
        // request is in flight.
        showLoader(this, "Notification Setting Updating");
        JSONObject emailPushNotifyReqObj = null;

        /**
         * Implement Volley Request Core
         */
        RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
        final String serverRequest = Constant.WEBSERVICE_EMAIL_PUSH_NOTIFICATION;
        Log.i("email & push Notification", "Email & push Notification Url:--" + serverRequest);

        try {
            // Create JSON Object
            emailPushNotifyReqObj = new JSONObject();
            emailPushNotifyReqObj.put(Constant.TAG_USER_ID, currentLoginUserId);
            // Each flag is sent as the string "1" or "0". For example, push on and email off sends
            // push "1" and email "0".
            emailPushNotifyReqObj.put(Constant.TAG_PUSH_FLAG, (isNoti)?"1":"0");
            emailPushNotifyReqObj.put(Constant.TAG_EMAIL_FLAG, (isEmailNoti)?"1":"0");

            Log.i("email & push notification", "email & push notification request" + emailPushNotifyReqObj.toString());
        } catch (Exception e1) {
            hideLoader(getApplicationContext());
        }

        // Volley calls one of the two listeners later on the main thread. The reply must wrap
        // status and message in an object under EMAIL_PUSH_NOTIFICATION_TAG_ACTION.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, emailPushNotifyReqObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getJSONObject and getString throw JSONException when a key is missing or has
                    // the wrong type. The catch below then only hides the loader and shows no
                    // popup.
                    JSONObject serverResponse = response.getJSONObject(Constant.EMAIL_PUSH_NOTIFICATION_TAG_ACTION);

                    Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
                    Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);

                    // A fail status shows the server message and leaves the stored preferences
                    // untouched. Any other status saves both flags first, then shows the message.
                    if (serverResponse.getString(Constant.TAG_STATUS)
                            .equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
                        hideLoader(getApplicationContext());

                        displayPopUp(Ws_Status, Ws_Message, false);
                    } else {

                        // Both flags go in one edit so they are stored together, and commit writes
                        // them synchronously before the popup appears.
                        userSharedPref.edit().putBoolean(Constant.PREF_PUSH_FLAG, isNoti)
                                .putBoolean(Constant.PREF_EMAIL_FLAG, isEmailNoti).commit();
                        hideLoader(getApplicationContext());
                        displayPopUp(Ws_Status, Ws_Message, false);
                    }
                } catch (Exception e) {
                    // hide the dialog
                    hideLoader(getApplicationContext());

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                // Network, timeout and HTTP errors only hide the loader. The switch icons keep
                // their toggled look, and the preferences stay as they were.
                e.printStackTrace();
                // hide the dialog
                hideLoader(getApplicationContext());
            }
        });

        // The first attempt times out after 5000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the request to the shared queue starts it, and this method returns before any
        // reply arrives.
        queue.add(jsObjRequest);
    }

    public void btnEditProfile(View v) {
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    public void btnChangePassword(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }


    public void btnAcccount(View v) {
        startActivity(new Intent(this, AccountActivity.class));
    }


    public void btnFilter(View v) {
    }

    public void btnBack(View v) {
    }

    /**
     * The drawer is toggled before leaving. Help starts without finishing this screen, so pressing
     * back returns here.
     */
    public void btnHelp(View v) {
        openCloseMenu();
        startActivity(new Intent(this, HelpActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event counts; repeats from a held key fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            // When the drawer is open, back just closes it and consumes the key, so the user stays
            // on settings.
            if(isOpen){
                isOpen = false;
                mDrawerLayout.closeDrawer(llMenuBar);
                ibMenu.setImageResource(R.drawable.icn_menu);
                return true;
            }else{
                // Otherwise the dashboard is started with CLEAR_TOP, which removes activities
                // above an existing dashboard in the task, and this screen finishes.
                startActivity(new Intent(SettingActivity.this,
                        DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Menu Functionality
     */

    public void btnHome(View v) {
        // Home, upload and category finish this screen after starting their target. The other menu
        // entries leave it on the back stack.
        openCloseMenu();
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }


    public void btnUploadItem(View v) {
        openCloseMenu();
        startActivity(new Intent(this, UploadItemActivity.class));
        finish();
    }


    public void btnCategory(View v) {
        openCloseMenu();
        startActivity(new Intent(this, CategoriesActivity.class));
        finish();
    }

    public void btnInbox(View v) {
        openCloseMenu();
        startActivity(new Intent(this, ListMessageActivity.class));
    }


    public void btnFollowers(View v) {
        openCloseMenu();
        // FollowersActivity is opened with isFollowings false here and true in btnFollowings.
        startActivity(new Intent(this, FollowersActivity.class).putExtra("isFollowings", false));
    }


    public void btnFollowings(View v) {
        openCloseMenu();
        startActivity(new Intent(this, FollowersActivity.class).putExtra("isFollowings", true));
    }


    public void btnFavourite(View v) {
        openCloseMenu();
        // SavedTradeActivity gets the TradeOffers extra set to "SavedItem".
        startActivity(new Intent(this, SavedTradeActivity.class).putExtra("TradeOffers", "SavedItem"));
    }


    public void btnNotification(View v) {
        openCloseMenu();
        startActivity(new Intent(this, ListNotificationActivity.class));
    }


    public void btnMyTrades(View v) {
        openCloseMenu();
        startActivity(new Intent(this, MyTradeActivity.class));
    }


    public void btnInvite(View v) {
        openCloseMenu();
        startActivity(new Intent(this, InviteFriendsActivity.class));
    }


    /**
     * The user is already on settings, so this only toggles the drawer.
     */
    public void btnSettings(View v) {
        openCloseMenu();
    }


    public void btnMyProfile(View v) {
        openCloseMenu();
        startActivity(new Intent(this, ProfileActivity.class));
    }


    /**
     * Chooses open or close from isOpen and updates the flag at once, without waiting for the
     * listener. When the animation ends, the listener sets the same value again. It returns true
     * in both branches.
     */
    public boolean openCloseMenu() {

        if (isOpen) {
            mDrawerLayout.closeDrawer(llMenuBar);
            ibMenu.setImageResource(R.drawable.icn_menu);
            isOpen = false;
        } else {
            mDrawerLayout.openDrawer(llMenuBar);
            ibMenu.setImageResource(R.drawable.icn_menu);
            isOpen = true;
        }

        return true;
    }

    /**
     * Right menu Transition Class
     */
    private class RightMenuListener implements DrawerLayout.DrawerListener {


        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        /**
         * Keeps isOpen correct when the drawer is opened or closed by a swipe instead of the menu
         * button.
         */
        @Override
        public void onDrawerOpened(View drawerView) {

            ibMenu.setImageResource(R.drawable.icn_menu);
            isOpen = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {

            ibMenu.setImageResource(R.drawable.icn_menu);
            isOpen = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }

    /**
     * Logout
     */

    public void btnLogout(View v) {
        // The drawer toggles first. Then a dialog that back or an outside tap cannot dismiss asks
        // the user to confirm logout.
        openCloseMenu();
        new AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure, you want to Logout?")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The user preferences are reset to empty strings and false flags before
                        // any Facebook cleanup, so they are cleared even if that cleanup throws.
                        setUserPref("", "", false, false);

                        try {
                            // Only an active, open Facebook session is closed and has its cached
                            // token information cleared.
                            Session session = Session.getActiveSession();
                            if (session != null && session.isOpened()) {
                                session.close();
                                session.closeAndClearTokenInformation();
                            }

                            // The separate Facebook preferences file is emptied, and commit writes
                            // the change synchronously.
                            SharedPreferences.Editor pref = getSharedPreferences(Constant.PREF_FB_NAME, Context.MODE_PRIVATE).edit();
                            pref.clear();
                            pref.commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            // finally runs even when the Facebook cleanup throws, so the login
                            // screen always opens and this screen finishes.
                            startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {

                    // Choosing No just dismisses the dialog; the menu state set before it opened
                    // stays as it is.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
