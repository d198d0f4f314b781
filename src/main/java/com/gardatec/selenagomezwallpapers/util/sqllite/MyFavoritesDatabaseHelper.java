/*
 * Builds the CREATE TABLE statement from MyFavoritesDBAdapter's column names and runs it when
 * SQLiteOpenHelper first creates the database file; onUpgrade leaves an existing database as it
 * is.
 */
package com.gardatec.selenagomezwallpapers.util.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the favorites table that MyFavoritesDBAdapter reads and writes.
 */
public class MyFavoritesDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Four TEXT columns with no key, NOT NULL or UNIQUE constraint, so the table itself accepts
	 * duplicate rows and null values.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE "
			+ MyFavoritesDBAdapter.DATABASE_TABLE + " ("
			+ MyFavoritesDBAdapter.PICTURE_ID + " TEXT, "
			+ MyFavoritesDBAdapter.CELEBRITY_NAME + " TEXT, "
			+ MyFavoritesDBAdapter.THUMB_URL + " TEXT, "
			+ MyFavoritesDBAdapter.URL + " TEXT);";

	public MyFavoritesDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
