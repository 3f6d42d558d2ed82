/*
 * Builds the local database when it is first opened. onCreate passes each table's name and columns
 * to createTable, which writes one CREATE TABLE statement with every column typed TEXT and runs
 * it. None of the tables has a key or a constraint, so duplicate rows are allowed everywhere.
 */
package com.cyvaro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvaro.base.Constant;

/**
 * Creates the app's local tables: the category, location and condition caches, the chat messages
 * and the favourite items. Every column is TEXT, as every value is a string from the server.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * This name is the database file opened under the app's data directory.
	 */
	private static final String DATABASE_NAME = "cyvaro.db";
	/**
	 * SQLiteOpenHelper runs onCreate only when the file does not exist yet. An installed app
	 * therefore sees a changed table here only through a higher version number and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, Constant.TABLE_LIST_CATEGORIES, Constant.TAG_ID, Constant.TAG_NAME,
				Constant.TAG_IS_ACTIVE, Constant.TAG_CREATED, Constant.TAG_MODIFIED, Constant.TAG_IMAGE_NAME);
		createTable(db, Constant.TABLE_LIST_LOCATIONS, Constant.TAG_ID, Constant.TAG_NAME,
				Constant.TAG_COUNTRY_ID, Constant.TAG_CREATED, Constant.TAG_MODIFIED);
		createTable(db, Constant.TABLE_LIST_CONDITIONS, Constant.TAG_ID, Constant.TAG_NAME,
				Constant.TAG_CREATED, Constant.TAG_MODIFIED);
		// DataBaseAdapter reads the chat rows back by these literal column names.
		createTable(db, Constant.TABLE_CHAT, Constant.TAG_ID, "to_userid", "from_userid", "message_type",
				"unread_flag", "message", "img_url", "video_url", "orderby", "isactive", "deleteflag",
				Constant.TAG_CREATED, Constant.TAG_MODIFIED);
		// One row per item and saving user, so the same item id may appear more than once.
		createTable(db, Constant.TABLE_FAVORITE, Constant.TAG_ID, Constant.TAG_CATEGORY,
				Constant.TAG_CONDITION, Constant.TAG_DESCRIPTION, Constant.TAG_ITEM_PICTURE,
				Constant.TAG_PRICE, Constant.TAG_STATUS, Constant.TAG_TITLE, Constant.TAG_TRADE_TYPE,
				Constant.TAG_USER_ID, Constant.TAG_CREATED, Constant.TAG_MODIFIED,
				Constant.TAG_REVIEW_SCORE, Constant.TAG_PROFILE_PICTURE, Constant.TAG_FIRST_NAME,
				Constant.TAG_LAST_NAME, Constant.TAG_LOGIN_USER_ID, Constant.TAG_ITEM_PICTURE_SIZE,
				Constant.TAG_ZIP_CODE);
	}

	/**
	 * Worked example: createTable(db, "t", "a", "b") runs "CREATE TABLE t (a TEXT, b TEXT)". Names
	 * are joined in unquoted, so each one must be a valid SQLite identifier. Every call in
	 * onCreate passes at least one column.
	 */
	private void createTable(SQLiteDatabase db, String table, String... columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
		for (int i = 0; i < columns.length; i++) {
			// Every column after the first is preceded by ", ", so there is no leading or trailing
			// comma.
			sql.append(i == 0 ? "" : ", ").append(columns[i]).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
