/*
 * Keeps the app's local SQLite copies of categories, locations, conditions, chat messages and
 * favourite items, and maps bean objects to rows and back. Each write builds a ContentValues from
 * a bean. For categories, locations, conditions and chat it first tries an update by id and
 * inserts only when no row matched, so writing the same id twice refreshes one row instead of
 * adding a second. Each data method takes a database handle from the shared helper field and, on
 * its normal path, closes that handle before returning. That is why the constructor calls open()
 * before any other method runs. Table and column names are inherited from Constant.
 */
package com.cyvaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvaro.base.Constant;
import com.cyvaro.bean.CategoryBean;
import com.cyvaro.bean.ChatMessageBean;
import com.cyvaro.bean.ConditionBean;
import com.cyvaro.bean.ItemBean;
import com.cyvaro.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;

public class DataBaseAdapter extends Constant {

	/**
	 * Set by open(); every data method gets its database handle through this helper, so it must be
	 * non-null before any of them is called.
	 */
	private DatabaseHelper dbHelper;
	private Context context;

	/**
	 * Calls open() straight away, so a new adapter can be used without a separate open call.
	 */
	public DataBaseAdapter(Context context) {
		this.context = context;
		open();
	}

	/**
	 * Builds a new helper for the stored context and replaces the field's current value.
	 */
	public void open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
	}

	public void close() {
		dbHelper.close();
	}

	public void addCategory(CategoryBean category_bean) {
		SQLiteDatabase sqlDatabase = dbHelper.getWritableDatabase();
		ContentValues valuesCat = new ContentValues();
		valuesCat.put(TAG_ID, category_bean.getId());
		valuesCat.put(TAG_NAME, category_bean.getName());
		valuesCat.put(TAG_IS_ACTIVE, category_bean.getIsActive());
		valuesCat.put(TAG_CREATED, category_bean.getCreated());
		valuesCat.put(TAG_MODIFIED, category_bean.getModified());
		valuesCat.put(TAG_IMAGE_NAME, category_bean.getImage());

		// Update first, then insert on a miss. With id 5 already present, update returns 1 and
		// nothing is inserted. With id 7 absent, update returns 0 and the row is inserted, keeping
		// at most one row per id written this way.
		String strFilterCat = TAG_ID + " = ?";
		int rowCatList = sqlDatabase.update(TABLE_LIST_CATEGORIES, valuesCat,
				strFilterCat,
				new String[] { String.valueOf(category_bean.getId()) });

		if (rowCatList <= 0) {
			Log.w("", "Category Insert : ");
			sqlDatabase.insert(TABLE_LIST_CATEGORIES, null,
					valuesCat);
		} else {
			Log.w("", "Category Update : ");
		}
		sqlDatabase.close();
	}

	public void addLocation(LocationBean location_bean) {
		SQLiteDatabase sqlDatabase = dbHelper.getWritableDatabase();
		ContentValues valuesLoc = new ContentValues();

		valuesLoc.put(TAG_ID, location_bean.getId());
		valuesLoc.put(TAG_NAME, location_bean.getName());
		valuesLoc.put(TAG_COUNTRY_ID, location_bean.getCountry_id());
		valuesLoc.put(TAG_CREATED, location_bean.getCreated());
		valuesLoc.put(TAG_MODIFIED, location_bean.getModified());

		String strFilterLoc = TAG_ID + " = ?";
		int rowNumLoc = sqlDatabase.update(TABLE_LIST_LOCATIONS, valuesLoc,
				strFilterLoc,
				new String[] { String.valueOf(location_bean.getId()) });

		if (rowNumLoc <= 0) {
			Log.w("", "Location Insert : ");
			sqlDatabase.insert(TABLE_LIST_LOCATIONS, null,
					valuesLoc);
		} else {
			Log.w("", "Location Update : ");
		}
		sqlDatabase.close();
	}

	public void addChatMessage(ChatMessageBean chatMessageBean) {
		SQLiteDatabase sqlDatabase = dbHelper.getWritableDatabase();
		ContentValues valuesChat = new ContentValues();
		valuesChat.put(TAG_ID, chatMessageBean.getId());
		// Chat columns are named by string literals here, and getAllChatMessages reads the same
		// literals, so a renamed column must be changed in both methods.
		valuesChat.put("to_userid", chatMessageBean.getTo_userid());
		valuesChat.put("from_userid", chatMessageBean.getFrom_userid());
		valuesChat.put("message_type", chatMessageBean.getMessageType());
		valuesChat.put("unread_flag", chatMessageBean.getUnreadFlag());
		valuesChat.put("message", chatMessageBean.getMessage());
		valuesChat.put("img_url", chatMessageBean.getImageURL());
		valuesChat.put("video_url", chatMessageBean.getVideoURL());
		valuesChat.put("orderby", chatMessageBean.getOrder());
		valuesChat.put("isactive", chatMessageBean.getIsActive());
		valuesChat.put("deleteflag", chatMessageBean.getDeleteFlag());
		valuesChat.put(TAG_CREATED, chatMessageBean.getCreated());
		valuesChat.put(TAG_MODIFIED, chatMessageBean.getModified());

		String strFilterChat = TAG_ID + " = ?";
		int rowChatList = sqlDatabase.update(TABLE_CHAT, valuesChat,
				strFilterChat,
				new String[] { String.valueOf(chatMessageBean.getId()) });

		// Same update-or-insert rule as the other add methods, but without logging which branch
		// ran.
		if (rowChatList <= 0) {
			sqlDatabase.insert(TABLE_CHAT, null, valuesChat);
		}
		sqlDatabase.close();
	}

	/**
	 * Returns the messages between the two users in both directions. With from A and to B, the
	 * bound arguments are B, A, A, B, which match rows A→B and B→A. AND binds tighter than OR, so
	 * the conditions pair up correctly without outer brackets. With no ORDER BY, rows come back in
	 * whatever order SQLite yields.
	 */
	public List<ChatMessageBean> getAllChatMessages(String fromUserID,
			String toUserID) {
		List<ChatMessageBean> chat_msg_list = new ArrayList<ChatMessageBean>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Messages exchanged in either direction between the two users
		Cursor objCursor = db.rawQuery("select * from " + TABLE_CHAT
				+ " where (to_userid=?) AND (from_userid=?) OR "
				+ "(to_userid=?) AND (from_userid=?)", new String[] {
				toUserID, fromUserID, fromUserID, toUserID });
		// moveToFirst is false for an empty result, and the method then returns an empty list,
		// never null.
		if (objCursor.moveToFirst()) {
			do {
				ChatMessageBean chatMessageBean = new ChatMessageBean();
				chatMessageBean.setId(objCursor.getString(objCursor
						.getColumnIndex(TAG_ID)));
				chatMessageBean.setTo_userid(objCursor.getString(objCursor
						.getColumnIndex("to_userid")));
				chatMessageBean.setFrom_userid(objCursor.getString(objCursor
						.getColumnIndex("from_userid")));
				chatMessageBean.setMessageType(objCursor.getString(objCursor
						.getColumnIndex("message_type")));
				chatMessageBean.setUnreadFlag(objCursor.getString(objCursor
						.getColumnIndex("unread_flag")));
				chatMessageBean.setMessage(objCursor.getString(objCursor
						.getColumnIndex("message")));
				chatMessageBean.setImageURL(objCursor.getString(objCursor
						.getColumnIndex("img_url")));
				chatMessageBean.setVideoURL(objCursor.getString(objCursor
						.getColumnIndex("video_url")));
				chatMessageBean.setOrder(objCursor.getString(objCursor
						.getColumnIndex("orderby")));
				chatMessageBean.setIsActive(objCursor.getString(objCursor
						.getColumnIndex("isactive")));
				chatMessageBean.setDeleteFlag(objCursor.getString(objCursor
						.getColumnIndex("deleteflag")));
				// Created and modified are read by literal column name, while addChatMessage wrote
				// them under TAG_CREATED and TAG_MODIFIED, so both names must stay the same text.
				chatMessageBean.setCreated(objCursor.getString(objCursor
						.getColumnIndex("created")));
				chatMessageBean.setModified(objCursor.getString(objCursor
						.getColumnIndex("modified")));
				chat_msg_list.add(chatMessageBean);
			} while (objCursor.moveToNext());
		}
		objCursor.close();
		db.close();
		return chat_msg_list;
	}

	public void addCondition(ConditionBean condition) {
		SQLiteDatabase sqlDatabase = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TAG_ID, condition.getId());
		values.put(TAG_NAME, condition.getName());
		values.put(TAG_CREATED, condition.getCreated());
		values.put(TAG_MODIFIED, condition.getModified());

		String strFilter = TAG_ID + " = ?";
		int rowNum = sqlDatabase.update(TABLE_LIST_CONDITIONS, values,
				strFilter, new String[] { String.valueOf(condition.getId()) });

		if (rowNum <= 0) {
			Log.w("", "Condition Insert : ");
			sqlDatabase.insert(TABLE_LIST_CONDITIONS,
					null, values);
		} else {
			Log.w("", "Condition Update : ");
		}
		sqlDatabase.close();
	}

	public List<ConditionBean> getAllConditions() {
		List<ConditionBean> con_list = new ArrayList<ConditionBean>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Null columns and selection mean every row and every column, sorted ascending by the name
		// column.
		Cursor objCursor = db.query(TABLE_LIST_CONDITIONS, null, null, null,
				null, null, TAG_NAME);
		if (objCursor.moveToFirst()) {
			do {
				// The constructor takes id, name, created and modified in that order, so the
				// arguments must follow it and not the table's column order.
				ConditionBean conbean = new ConditionBean(objCursor
						.getString(objCursor.getColumnIndex(TAG_ID)), objCursor
						.getString(objCursor.getColumnIndex(TAG_NAME)),
						objCursor.getString(objCursor
								.getColumnIndex(TAG_CREATED)), objCursor
								.getString(objCursor.getColumnIndex(TAG_MODIFIED)));

				con_list.add(conbean);
			} while (objCursor.moveToNext());
		}
		objCursor.close();
		db.close();
		return con_list;
	}

	public List<LocationBean> getAllLocations() {
		List<LocationBean> loc_list = new ArrayList<LocationBean>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor objCursor = db.query(TABLE_LIST_LOCATIONS, null, null, null,
				null, null, TAG_NAME);
		if (objCursor.moveToFirst()) {
			do {
				// LocationBean's constructor puts country id before name. Swapping those two
				// arguments would silently mix up the fields.
				LocationBean locbean = new LocationBean(objCursor
						.getString(objCursor.getColumnIndex(TAG_ID)), objCursor
						.getString(objCursor.getColumnIndex(TAG_COUNTRY_ID)),
						objCursor.getString(objCursor.getColumnIndex(TAG_NAME)),
						objCursor.getString(objCursor.getColumnIndex(TAG_CREATED)), objCursor.getString(objCursor.getColumnIndex(TAG_MODIFIED)));

				loc_list.add(locbean);
			} while (objCursor.moveToNext());
		}
		objCursor.close();
		db.close();
		return loc_list;
	}

	public List<CategoryBean> getAllCategory() {
		List<CategoryBean> cat_list = new ArrayList<CategoryBean>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor objCursor = db.query(TABLE_LIST_CATEGORIES, null, null, null,
				null, null, TAG_NAME);
		if (objCursor.moveToFirst()) {
			do {
				CategoryBean catbean = new CategoryBean(objCursor
						.getString(objCursor.getColumnIndex(TAG_ID)),
						objCursor.getString(objCursor.getColumnIndex(TAG_NAME)),
						objCursor.getString(objCursor
								.getColumnIndex(TAG_IS_ACTIVE)), objCursor
								.getString(objCursor.getColumnIndex(TAG_CREATED)),
								objCursor.getString(objCursor.getColumnIndex(TAG_MODIFIED)),
								objCursor.getString(objCursor.getColumnIndex(TAG_IMAGE_NAME)));

				// Only categories whose is-active value equals "1", ignoring case, are returned.
				// Other rows are read but dropped, so the list can be shorter than the table.
				if (catbean.getIsActive().equalsIgnoreCase("1")) {
					cat_list.add(catbean);
				}
			} while (objCursor.moveToNext());
		}
		objCursor.close();
		db.close();
		return cat_list;
	}

	/**
	 * Returns null when no row has this id. If several rows matched, the loop would leave the name
	 * of the last one.
	 */
	public String getCategoryName(String category_id) {
		String cat_name = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor objCursor = db.rawQuery("select * from "
				+ TABLE_LIST_CATEGORIES + " where " + TAG_ID + "=?",
				new String[] { category_id });
		if (objCursor.moveToFirst()) {
			do {
				cat_name = objCursor.getString(objCursor.getColumnIndex(TAG_NAME));
			} while (objCursor.moveToNext());
		}
		objCursor.close();
		db.close();
		return cat_name;
	}

	/**
	 * Plain insert with no update-by-id step, unlike the other add methods. Each row also carries
	 * the login user, so each user gets a separate favourite row for the same item.
	 */
	public void addFavourite(ItemBean itembean, String userID) {
		SQLiteDatabase sqlDatabase = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TAG_ID, itembean.getId());
		values.put(TAG_CATEGORY, itembean.getCategory());
		values.put(TAG_CONDITION, itembean.getCondition());
		values.put(TAG_DESCRIPTION, itembean.getDescription());
		// Only the first picture and its matching size entry are stored. Both lists must hold at
		// least one element, or get(0) throws IndexOutOfBoundsException.
		values.put(TAG_ITEM_PICTURE, itembean.getItemPicture().get(0));
		values.put(TAG_PRICE, itembean.getPrice());
		values.put(TAG_STATUS, itembean.getStatus());
		values.put(TAG_TITLE, itembean.getTitle());
		values.put(TAG_TRADE_TYPE, itembean.getTradeType());
		values.put(TAG_USER_ID, itembean.getUserId());
		values.put(TAG_CREATED, itembean.getCreated());
		values.put(TAG_MODIFIED, itembean.getModified());
		values.put(TAG_REVIEW_SCORE, itembean.getReviewScore());
		values.put(TAG_PROFILE_PICTURE, itembean.getProfilePicture());
		values.put(TAG_FIRST_NAME, itembean.getFirstName());
		values.put(TAG_LAST_NAME, itembean.getLastName());
		values.put(TAG_LOGIN_USER_ID, userID);
		values.put(TAG_ITEM_PICTURE_SIZE, itembean.getItemPictureSize().get(0));
		values.put(TAG_ZIP_CODE, itembean.getZipcode());
		sqlDatabase.insert(TABLE_FAVORITE, null,
				values);
		Log.w("", "Item=== Added to Fav: ");
		sqlDatabase.close();
	}

	/**
	 * Removes only the row whose item id and login user both match, so other users' favourites of
	 * the same item remain.
	 */
	public void deleteFav(ItemBean itembean, String userID) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("delete from " + TABLE_FAVORITE + " where "
					+ TAG_ID + "=? and "
					+ TAG_LOGIN_USER_ID + "=?",
					new Object[] { itembean.getId(), userID });
			db.close();
			Log.w("", "Item=== Delete From Fav. : ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds favourites for one login user. Each ItemBean gets one-element picture and size
	 * lists, matching the single picture addFavourite stored. An empty list is returned when the
	 * user has none.
	 */
	public List<ItemBean> getAllFavourites(String userID) {
		List<ItemBean> items_list = new ArrayList<ItemBean>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor objCursor = db.rawQuery("select * from " + TABLE_FAVORITE
				+ " where " + TAG_LOGIN_USER_ID + "=?", new String[] { userID });
		if (objCursor.moveToFirst()) {
			do {
				List<String> pictures = new ArrayList<String>();
				List<String> picturesSize = new ArrayList<String>();
				pictures.add(objCursor.getString(objCursor
						.getColumnIndex(TAG_ITEM_PICTURE)));
				picturesSize.add(objCursor.getString(objCursor
						.getColumnIndex(TAG_ITEM_PICTURE_SIZE)));
				// Argument order must match the ItemBean constructor exactly. The literal "" and 1
				// are passed in the positions shown and are not read from the table.
				ItemBean itemBean = new ItemBean(objCursor.getString(objCursor
						.getColumnIndex(TAG_ID)), objCursor.getString(objCursor
								.getColumnIndex(TAG_TITLE)), objCursor.getString(objCursor
										.getColumnIndex(TAG_DESCRIPTION)), objCursor
										.getString(objCursor.getColumnIndex(TAG_USER_ID)),
										objCursor.getString(objCursor.getColumnIndex(TAG_STATUS)),
										objCursor.getString(objCursor.getColumnIndex(TAG_PRICE)),
										objCursor.getString(objCursor.getColumnIndex(TAG_CREATED)),
										objCursor.getString(objCursor.getColumnIndex(TAG_MODIFIED)),
										objCursor.getString(objCursor.getColumnIndex(TAG_CATEGORY)), "",
										objCursor.getString(objCursor
												.getColumnIndex(TAG_CONDITION)), objCursor
												.getString(objCursor.getColumnIndex(TAG_TRADE_TYPE)),
												pictures, 1, objCursor.getString(objCursor
														.getColumnIndex(TAG_REVIEW_SCORE)), objCursor
														.getString(objCursor
																.getColumnIndex(TAG_PROFILE_PICTURE)), objCursor
																.getString(objCursor
																		.getColumnIndex(TAG_FIRST_NAME)), objCursor
																		.getString(objCursor
																				.getColumnIndex(TAG_LAST_NAME)),
																				picturesSize, objCursor
																				.getString(objCursor
																						.getColumnIndex(TAG_ZIP_CODE)));

				items_list.add(itemBean);
			} while (objCursor.moveToNext());
		}
		objCursor.close();
		db.close();
		return items_list;
	}

	/**
	 * An aggregate with no GROUP BY always yields exactly one row, so the count check always
	 * passes. On an empty chat table max() is NULL, and getString returns null, so callers can get
	 * null rather than the initial "".
	 */
	public String getMaximumTimeStampForChat() {
		String max_time_stamp = "";
		// Opens a readable handle, unlike the other methods, which open a writable one even when
		// they only read.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor objCursor = db.rawQuery("select max(modified) from "
				+ TABLE_CHAT, null);
		objCursor.moveToFirst();
		if (objCursor.getCount() > 0) {
			max_time_stamp = objCursor.getString(0);
			Log.i("", "Maximum Timestamp : " + max_time_stamp);
		}
		objCursor.close();
		db.close();
		return max_time_stamp;
	}
}
