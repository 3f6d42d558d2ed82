/*
 * Provides a shared base for screens: it keeps the screen on, listens for GPS fixes, and offers
 * helpers for pop-ups, a loading spinner, network checks, remote image loading, date formatting
 * and reverse geocoding. Many public static fields hold app-wide state such as the logged-in user,
 * lookup lists and filter choices, so every subclass reads and writes the same values. onCreate
 * must run first, because it sets up the font, the rotate animation used by showLoader, the
 * preferences handle and the location manager that onDestroy later unsubscribes. Location fixes go
 * straight into shared preferences, not into the static latitude and longitude fields.
 */
package com.cyvaro.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaro.R;
import com.cyvaro.bean.CategoryBean;
import com.cyvaro.bean.ConditionBean;
import com.cyvaro.bean.ItemBean;
import com.cyvaro.bean.ItemBean1;
import com.cyvaro.bean.LocationBean;
import com.cyvaro.database.DataBaseAdapter;
import com.facebook.Session;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements LocationListener itself, so the GPS updates requested in onCreate arrive in
 * onLocationChanged on this same instance.
 */
public class BaseActivity extends FragmentActivity implements LocationListener {
	protected ImageButton ibHeaderBack, ibHeaderOther, ibHeaderHome,
			ibHeaderNotification, ibHeaderSearch, ibHeaderMenu,
			ibHeaderFav, ibHeaderFilter, ibHeaderCloseLeft,ibHeaderClose;
	protected SharedPreferences userSharedPref;
	protected String Ws_Status, Ws_Message;
	protected TextView tvHeaderText, tvHeaderUnreadNotiCounter, tvUnreadNotiCounter,
			tvHeaderTextSave, tvUnreadCounter;
	protected Typeface myFont;
	/**
	 * Unlike the other lists this one is per instance, so each activity fills its own copy through
	 * fillCategoryData.
	 */
	public List<String> categoryNameList = new ArrayList<String>();
	/**
	 * Static fields like these are shared by every activity in the process; a value set on one
	 * screen is seen by all the others until it is overwritten.
	 */
	public static String currentLoginUserId, deviceToken;
	public static List<ItemBean1> listItems = new ArrayList<ItemBean1>();
	public static List<ItemBean> listItem = new ArrayList<ItemBean>();
	public static String itemUserId;
	public static String currentLoginEmailID, currentLoginFirstname,
			currentLoginLastname;
	public static String currentLoginprofilePic;

	public static String selectedLocation = "";
	public static String from = "";
	public static String tradeID;
	/**
	 * The notification fields default to empty strings rather than null, so callers can compare
	 * them with equals without a null check.
	 */
	public static String tradeId_notification = "";
	public static String itemId_notification = "";
	public static String toUserId_notification = "";
	public static String fromUserId_notification = "";
	public static String chatMessage_notification = "";
	public static String messageType_notification = "";
	public static String message = "";
	/**
	 * The lookup lists below are rebuilt by the fill methods, which put a placeholder at index 0
	 * so that a spinner position maps directly to a list index.
	 */
	public static List<CategoryBean> categoryList = new ArrayList<CategoryBean>();
	public static List<ConditionBean> conditionList = new ArrayList<ConditionBean>();
	public static List<LocationBean> locationList = new ArrayList<LocationBean>();
	public static List<String> conditionNameList = new ArrayList<String>();
	public static List<String> LocationNameList = new ArrayList<String>();
	public static String currentRadius = "";
	public static String unreadMessageCounter = "";
	public static String unreadNotiCounter = "";
	List<Address> addresses;
	Geocoder geocoder;
	public static String filterLocationId = "";
	public static String filterCategoryId = "";
	public static String CategoryId = "";
	public static String filterTitle = "";
	Animation animRotate;
	Dialog dialog;
	LocationManager locationManager;
	public static double latitude, longitude;
	public static Session session;
	public static boolean isFollowing = false;
	public static LatLng updatedLatLng = null;
	/**
	 * Position 0 matches the placeholder entry that fillLocationData and fillCategoryData put at
	 * the front of their lists.
	 */
	public static int filterLocationPos = 0, filterCategoryPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as any window of this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myFont = Typeface.createFromAsset(getAssets(),
				"fonts/Helvetica.otf");

		// Loaded once here and reused by every showLoader call, so showLoader must not run before
		// onCreate.
		animRotate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotate);
		userSharedPref = getApplication().getSharedPreferences(
				Constant.PREF_NAME, MODE_PRIVATE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes at most every 3000 ms with a minimum distance of 0 m, so a fix
		// arrives even when the device has not moved; each fix goes to onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				3000, 0, this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters this listener so a destroyed activity gets no more location callbacks.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	public boolean isForeground(String myPackage) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Reads only the single most recent task and compares the package of its top activity with
		// the given package name.
		ComponentName componentInfo = manager.getRunningTasks(1).get(0).topActivity;
		return componentInfo.getPackageName().equals(myPackage);
	}

	public void fillLocationData() {
		locationList.clear();
		// Replaces the static list with a fresh one read from the database, then adds a
		// placeholder at index 0.
		locationList = new DataBaseAdapter(getApplicationContext())
				.getAllLocations();
		locationList.add(0, new LocationBean("", "", "Select Location", "", ""));
		// The name list is rebuilt in the same order as locationList, so name index i always
		// describes locationList.get(i), including the placeholder at 0.
		LocationNameList.clear();
		for (int i = 0; i < locationList.size(); i++) {
			LocationNameList.add(locationList.get(i).getName());

		}
	}

	public void viewInBrowser(String URL) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(URL));
		startActivity(i);
	}

	/**
	 * Works like fillLocationData: the category at index 0 is a placeholder with an empty id, and
	 * the name list keeps the same indices as categoryList.
	 */
	public void fillCategoryData() {
		categoryList.clear();
		categoryList = new DataBaseAdapter(getApplicationContext())
				.getAllCategory();
		categoryList.add(0, new CategoryBean("", getString(R.string.hint_selectCategory), "", "", "",""));
		categoryNameList.clear();
		for (int i = 0; i < categoryList.size(); i++) {
			categoryNameList.add(categoryList.get(i).getName());

		}
	}

	protected void clearCategoryFilter() {
		CategoryId = "";
	}

	/**
	 * Saves the login email, password and the two notification flags under the shared preference
	 * file, using commit so the write finishes before the method returns.
	 */
	public void setUserPref(String email, String password, boolean emailFlag,
			boolean pushFlag) {
		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(Constant.PREF_USER_EMAIL, email);
		editor.putString(Constant.PREF_USER_PASSWORD, password);
		editor.putBoolean(Constant.PREF_EMAIL_FLAG, emailFlag);
		editor.putBoolean(Constant.PREF_PUSH_FLAG, pushFlag);
		editor.commit();
	}

	/**
	 * Stores both the chosen ids and the spinner positions, so getFilterPref can restore the
	 * selection without searching the lists again.
	 */
	public void setFilterPref(String locationID, String CategoryId,
			int locationPOS, int CategoryPOS) {
		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(Constant.PREF_FILTER_LOCATION, locationID);
		editor.putString(Constant.PREF_FILTER_CATEGORY, CategoryId);
		editor.putInt(Constant.PREF_FILTER_LOCATION_POS, locationPOS);
		editor.putInt(Constant.PREF_FILTER_CATEGORY_POS, CategoryPOS);
		editor.commit();
	}

	/**
	 * Loads the saved filter into the static fields; with nothing saved, the ids become empty and
	 * the positions become 0, which is the placeholder entry.
	 */
	public void getFilterPref() {
		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE);
		filterLocationId = sharedPref.getString(Constant.PREF_FILTER_LOCATION,
				"");
		filterCategoryId = sharedPref.getString(Constant.PREF_FILTER_CATEGORY,
				"");
		filterLocationPos = sharedPref.getInt(
				Constant.PREF_FILTER_LOCATION_POS, 0);
		filterCategoryPos = sharedPref.getInt(
				Constant.PREF_FILTER_CATEGORY_POS, 0);
	}

	public boolean isValidInput(String inputedValue) {
		// Returns true only for a non-empty string; a null argument throws a NullPointerException.
		if (!inputedValue.equalsIgnoreCase("") && inputedValue.length() >= 0)
			return true;
		else
			return false;

	}

	public void WebNetworkAlert() {
		// The OK handler does nothing of its own; AlertDialog dismisses the dialog itself when a
		// button is pressed.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_connection_error))
				.setMessage(R.string.alert_network)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// method to check email address is valid or not
	public boolean isValidEmail(String strEmail) {
		boolean isValidEmail = false;
		// email pattern
		String emailreg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+"
				+ "(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		if (strEmail.matches(emailreg)) {
			isValidEmail = true; // valid email address
		}
		return isValidEmail;
	}

	// method to display pop with some msg
	public void displayPopUp(String msg, final boolean flag) {

		final Dialog dialogAlert = new Dialog(this, R.style.DialogTheme);
		dialogAlert.setContentView(R.layout.alert_popup);
		// Touches outside the pop-up are ignored, so only the OK button or the back key can close
		// it.
		dialogAlert.setCanceledOnTouchOutside(false);
		dialogAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the pop-up and, when flag is true, also finishes the activity,
				// exactly as OK does; the listener returns true for every key, so all key events
				// are consumed while the pop-up is shown.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialogAlert.dismiss();
					if (flag) {
						finish();
					}
				}
				return true;
			}
		});
		Button btnOk = (Button) dialogAlert.findViewById(R.id.btnOk);

		TextView tvMessage = (TextView) dialogAlert
				.findViewById(R.id.tvMessage);
		tvMessage.setText(msg);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAlert.dismiss();
				if (flag) {
					finish();
				}
			}
		});
		dialogAlert.show();
	}

	/**
	 * Same as the single-message pop-up, but it also reveals the title view and the separator,
	 * which the layout otherwise leaves hidden.
	 */
	public void displayPopUp(String title, String msg,
			final boolean isFinishActivity) {
		final Dialog dialogAlert = new Dialog(this, R.style.DialogTheme);
		dialogAlert.setContentView(R.layout.alert_popup);
		dialogAlert.setCanceledOnTouchOutside(false);
		dialogAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialogAlert.dismiss();
					if (isFinishActivity)
						finish();
				}
				return true;
			}
		});
		Button btnOk = (Button) dialogAlert.findViewById(R.id.btnOk);

		TextView tvTitle = (TextView) dialogAlert.findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
		View viewSeprator = dialogAlert.findViewById(R.id.viewSeprator);
		viewSeprator.setVisibility(View.VISIBLE);
		TextView tvMessage = (TextView) dialogAlert
				.findViewById(R.id.tvMessage);
		tvMessage.setText(msg);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAlert.dismiss();
				if (isFinishActivity)
					finish();
			}
		});
		dialogAlert.show();
	}

	/**
	 * On OK the pop-up is dismissed first and then the caller's listener gets the button view;
	 * back only dismisses and never calls the listener.
	 */
	public void displayPopUp(String title, String msg,
			final View.OnClickListener listener) {
		final Dialog dialogAlert = new Dialog(this, R.style.DialogTheme);
		dialogAlert.setContentView(R.layout.alert_popup);
		dialogAlert.setCanceledOnTouchOutside(false);
		dialogAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialogAlert.dismiss();
				}
				return true;
			}
		});
		Button btnOk = (Button) dialogAlert.findViewById(R.id.btnOk);

		TextView tvTitle = (TextView) dialogAlert.findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
		View viewSeprator = dialogAlert.findViewById(R.id.viewSeprator);
		viewSeprator.setVisibility(View.VISIBLE);
		TextView tvMessage = (TextView) dialogAlert
				.findViewById(R.id.tvMessage);
		tvMessage.setText(msg);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAlert.dismiss();
				listener.onClick(v);
			}
		});
		dialogAlert.show();
	}

	@SuppressWarnings("deprecation")
	public void showLoader(Context context, String loadingText) {
		// The dialog is kept in a field so hideLoader can dismiss it; a second call before
		// hideLoader replaces the reference, after which hideLoader closes only the newest loader.
		dialog = new Dialog(this, R.style.DialogThemeLoader);
		dialog.setContentView(R.layout.loader_rotate);
		ImageView ivLoader = (ImageView) dialog.findViewById(R.id.ivLoader);
		TextView tvLoader = (TextView) dialog.findViewById(R.id.tvLoader);
		tvLoader.setText(loadingText);

		// Runs the rotate animation loaded in onCreate on the spinner image before the dialog is
		// shown.
		ivLoader.startAnimation(animRotate);
		dialog.show();
	}

	public void hideLoader(Context context) {
		// Must be paired with an earlier showLoader, since it dismisses whatever dialog that call
		// stored.
		dialog.dismiss();
	}

	public boolean isOnline() {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Looks at every known network and does not stop early: the result is true if at least
			// one network of type WIFI or MOBILE is both connected and available.
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni
						.getTypeName().equalsIgnoreCase("MOBILE")))
					if (ni.isConnected() && ni.isAvailable())
						connected = true;
			}
			return connected;
		} else {
			return connected;
		}
	}

	public void hideKeyboard() {
		// Skips the work when no view has focus, because the window token needed to close the
		// keyboard comes from the focused view.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Builds the URL from the server base, a path prefix kept in preferences and the file name; if
	 * the prefix was never stored it is empty, and the placeholder image shows both while loading
	 * and on error.
	 */
	public void setUserImage(Context context, ImageView ivImage, String imageName) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		imageLoader
				.get(Constant.SERVER_URL
						+ getApplication()
								.getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE)
								.getString(Constant.PREF_PROFILE_IMAGE_240, "")
						+ imageName,
						ImageLoader.getImageListener(ivImage, R.drawable.no_user,
								R.drawable.no_user));
	}

	/**
	 * The item image helpers differ only in which stored prefix they use, so each size is served
	 * from its own folder while sharing the no_item placeholder.
	 */
	public void setItemImage(Context context, ImageView ivImage, String imageName) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		imageLoader.get(Constant.SERVER_URL + getApplication().getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE).getString(Constant.PREF_IMG_URL, "")
				+ imageName,
				ImageLoader.getImageListener(ivImage, R.drawable.no_item,
						R.drawable.no_item));
	}

	public void setItemImage140(Context context, ImageView ivImage, String imageName) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		imageLoader.get(Constant.SERVER_URL + getApplication().getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE).getString(Constant.PREF_IMG_URL_140, "")
				+ imageName,
				ImageLoader.getImageListener(ivImage, R.drawable.no_item,
						R.drawable.no_item));
	}

	public void setItemImage96(Context context, ImageView ivImage, String imageName) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		imageLoader.get(Constant.SERVER_URL + getApplication().getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE).getString(Constant.PREF_IMG_URL_96, "")
				+ imageName,
				ImageLoader.getImageListener(ivImage, R.drawable.no_item,
						R.drawable.no_item));
	}

	public void setItemImage560(Context context, ImageView ivImage, String imageName) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		imageLoader.get(Constant.SERVER_URL + getApplication().getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE).getString(Constant.PREF_IMG_URL_560, "")
				+ imageName,
				ImageLoader.getImageListener(ivImage, R.drawable.no_item,
						R.drawable.no_item));
	}

	public void setCategoryImage(Context context, ImageView ivImage, String imageName) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		imageLoader
				.get(Constant.SERVER_URL
						+ getApplication()
								.getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE)
								.getString(Constant.PREF_CATEGORY_URL, "")
						+ imageName,
						ImageLoader.getImageListener(ivImage, R.drawable.no_item,
								R.drawable.no_item));
	}

	public void setMessageImage(Context context, ImageView ivImage, String imageName) {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		Log.i("", "Message Image name=" + imageName);
		imageLoader.get(Constant.SERVER_URL + getApplication().getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE).getString(Constant.PREF_MSG_IMG_URL, "")
				+ imageName,
				ImageLoader.getImageListener(ivImage, R.drawable.no_item,
						R.drawable.no_item));
	}

	/**
	 * This static overload takes the full base URL from the caller and loads through MyVolley, not
	 * AppController, so it can be used without an activity instance.
	 */
	public static void setItemImage560(Context context, ImageView ivImage,
			String imageName, String ImageURL) {
		ImageLoader imageLoader = MyVolley.getInstance(context).getImageLoader();
		imageLoader.get(ImageURL + imageName,
				ImageLoader.getImageListener(ivImage, R.drawable.no_item,
						R.drawable.no_item));
	}

	public String getDateCurrentTimeZone(long timestamp) {
		String s = "";
		try {
			Calendar calendar = Calendar.getInstance();
			// Timestamps are in seconds, so they are multiplied by 1000 to get milliseconds; for
			// example 90 becomes 90000 ms.
			calendar.setTimeInMillis(timestamp * 1000);
			// Formats in the device's default time zone as month-day-year with a 24-hour clock;
			// any exception is swallowed and an empty string is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
			Date currenTimeZone = calendar.getTime();
			s = sdf.format(currenTimeZone);
		} catch (Exception e) {

		}
		return s;
	}

	public String getTime(long timestamp) {
		String s = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp * 1000);
			// Uses a 12-hour clock with an AM/PM marker and no leading zero on the hour.
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			Date currenTimeZone = calendar.getTime();
			s = sdf.format(currenTimeZone);
		} catch (Exception e) {

		}
		return s;
	}

	public String getDayName(long timestamp) {
		String s = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp * 1000);
			// EEEE gives the full weekday name in the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			Date currenTimeZone = calendar.getTime();
			s = sdf.format(currenTimeZone);
		} catch (Exception e) {

		}
		return s;
	}

	public long printDifference(Date startDate, Date endDate) {
		//milliseconds
		long different = endDate.getTime() - startDate.getTime();

		System.out.println("startDate : " + startDate);
		System.out.println("endDate : " + endDate);
		System.out.println("different : " + different);

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;



		Calendar startCalendar = new GregorianCalendar();
		startCalendar.setTime(startDate);
		Calendar endCalendar = new GregorianCalendar();
		endCalendar.setTime(endDate);

		int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
		// Counts calendar months between the two dates; a start in month 10 of one year and an end
		// in month 1 of the next gives 1 * 12 + 1 - 10 = 3.
		int diffMonth = diffYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);


		// Splits the difference into whole days, hours, minutes and seconds; 90061000 ms gives 1
		// day, 1 hour, 1 minute and 1 second, and only the day count (1) is returned.
		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		System.out.printf(
				"%d days, %d hours, %d minutes, %d seconds%n, %dMonth%n,%dYears%n", 
				elapsedDays,
				elapsedHours, elapsedMinutes, elapsedSeconds,diffMonth,diffYear);
		return elapsedDays;

	}

	/**
	 * Turns a timestamp in seconds into a Date; the result is null only if an exception was
	 * thrown.
	 */
	public Date getCurrentDate(long timestamp) {
		Date date = null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp * 1000);
			date = calendar.getTime();
		} catch (Exception e) {

		}
		return date;
	}

	@Override
	public void onLocationChanged(Location location) {
		SharedPreferences pref = getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Stores the coordinates as text rounded to four decimals, with Locale.US so the decimal
		// point is always a dot; for example 12.345678 becomes "12.3457".
		editor.putString(Constant.PREF_LATITUDE, String.format(Locale.US, "%.4f",location.getLatitude()));
		editor.putString(Constant.PREF_LONGITUDE, String.format(Locale.US, "%.4f", location.getLongitude()));
		editor.commit();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Asks for up to 10 results and returns "adminArea-postalCode" from the first one; an empty
	 * list or any exception leaves the empty string.
	 */
	protected String getAddressFromLatLon(LatLng latlon) {
		
		String address = "";
		try {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(
					latlon.latitude, latlon.longitude, 10);
			address = addresses.get(0).getAdminArea();
			address = address + "-" + addresses.get(0).getPostalCode();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return address;
	}
	/**
	 * The geocoder and its results are kept in fields and overwritten on every call.
	 */
	protected String addressFromLatLng(LatLng latlng) {
		String finalAddress = "";
		geocoder = new Geocoder(getApplicationContext(),
				Locale.getDefault());

		try {
			addresses = geocoder.getFromLocation(latlng.latitude,
					latlng.longitude, 5);
		} catch (IOException ioException) {
			// Catch network or other I/O problems.
			Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
			ioException.printStackTrace();
			// On an I/O or argument error the lookup is retried through getAddressFromLatLon,
			// which asks the geocoder again for up to 10 results.
			return getAddressFromLatLon(latlng);
		} catch (IllegalArgumentException illegalArgumentException) {
			// Catch invalid latitude or longitude values.
			Log.e("LocationSampleActivity", "Illegal arguments "
					+ Double.toString(latlng.latitude) + " , "
					+ Double.toString(latlng.longitude)
					+ " passed to address service");
			illegalArgumentException.printStackTrace();
			return getAddressFromLatLon(latlng);
		}

		// Fall back when the geocoder found no address.
		if (addresses == null || addresses.size() == 0) {
			finalAddress = getAddressFromLatLon(latlng);
		} else {
			Address address = addresses.get(0);
			// Uses the admin area only when the result has more than one address line, otherwise a
			// hyphen; with one line and postal code 12345 the output is "--12345".
			finalAddress = String.format(
					"%s-%s",address.getMaxAddressLineIndex() > 0 ? address.getAdminArea(): "-",address.getPostalCode());
		}
		return finalAddress;
	}

	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String path = null;
			inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			
			 // Inserts the bitmap into the media store with the title "Title" and no description;
			 // the returned content URI string is parsed into a Uri.
			 path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
					inImage, "Title", null);
		return Uri.parse(path);
		}
	public String getRealPathFromURI(Uri uri) {
	    // Queries every column of the given URI, moves to the first row and reads the file path
	    // from its DATA column before closing the cursor.
	    Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
	    cursor.moveToFirst(); 
	    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	    String path = cursor.getString(idx);
	    cursor.close();
	    return path;
	}
}
