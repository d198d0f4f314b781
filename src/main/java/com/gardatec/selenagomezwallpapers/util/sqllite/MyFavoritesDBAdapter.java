/*
 * Stores favorite pictures as rows of one SQLite table with the columns Id, Name, Thumb_url and
 * Url, and maps rows to and from PictureCelebrity objects. The constructor builds a
 * MyFavoritesDatabaseHelper, but open must run before any other method because it sets the shared
 * db handle they all use, and close releases that handle. Each read or write runs in its own
 * transaction. A SQLiteException is logged and turned into a fallback return value rather than
 * thrown.
 */
package com.gardatec.selenagomezwallpapers.util.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;

import java.util.ArrayList;

public class MyFavoritesDBAdapter {
	public static final String DATABASE_NAME = "MyFavoritesDB";
	public static final String DATABASE_TABLE = "MyFavorites";
	public static final int DATABASE_VERSION = 1;
	
	public static final String PICTURE_ID = "Id";
	public static final String CELEBRITY_NAME = "Name";
	public static final String THUMB_URL = "Thumb_url";
	public static final String URL = "Url";
	
	private final Context mContext;
	private MyFavoritesDatabaseHelper dbHelper;
	/**
	 * Null until open is called; every query method dereferences it, so calling one first throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase db;
	
	public static final String TAG = "MyFavoritesDBAdapter";
	
	public MyFavoritesDBAdapter(Context context) {
		mContext = context;
		dbHelper = new MyFavoritesDatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Returns this so a caller can chain open with a query, as in adapter.open().getAllEntries().
	 */
	public MyFavoritesDBAdapter open() throws SQLiteException{
		db = dbHelper.getWritableDatabase();
		return this;			
	}
	
	public void close() {
		db.close();
	}
	
	public long insertEntry(PictureCelebrity pc) {
		ContentValues values = new ContentValues();
		
		values.put(PICTURE_ID, pc.getPictureId());
    	values.put(CELEBRITY_NAME, pc.getCelebrityName());
    	values.put(THUMB_URL, pc.getThumbUrl());
    	values.put(URL, pc.getUrl());
    	
    	// Stays -1 if insert throws; insert itself also returns -1 when the row could not be
    	// added, so callers see one failure value for both cases.
    	long rowId = -1;    	
    	db.beginTransaction();
    	try {  
    		rowId = db.insert(DATABASE_TABLE, null, values);
    		// Reached only when no exception occurred, so endTransaction in the finally block
    		// commits; after an exception it rolls back instead.
    		db.setTransactionSuccessful();
    	} catch (SQLiteException e) {  
    		Log.w(TAG, "Error on insert in SQLite: " + e.getMessage());
    	} finally {
    	    db.endTransaction();
    	}
    	
    	return rowId;
	}
	
	public boolean removeEntry(String thumbUrl) {  
		boolean isRemoved = false;
		db.beginTransaction();
		try {
			// Matches rows by thumbnail URL, so every row with that URL is deleted, and the result
			// is true when at least one row went.
			if (db.delete(DATABASE_TABLE, THUMB_URL + " = ?", 
												new String[] { String.valueOf(thumbUrl) }) > 0) {
				isRemoved = true;
			}else {
				isRemoved = false;
			}
			 db.setTransactionSuccessful();
		 } catch (SQLiteException e) {  
			 Log.w(TAG, "Error on delete in SQLite: " + e.getMessage());
		 } finally {
			 db.endTransaction();
		 }

		 return isRemoved;
	}
	
	public ArrayList<PictureCelebrity> getAllEntries() {
		Cursor entries = null;
		db.beginTransaction();
		try{
			entries = db.query(DATABASE_TABLE, 
										null, null, null, null, 
										null, null);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {  
			Log.w(TAG, "Error on fetching all enteries in SQLite: " + e.getMessage());
		} finally {
			db.endTransaction();
		}

		// Stays null only when the query threw; an empty table yields an empty list, so callers
		// must tell the two apart.
		ArrayList<PictureCelebrity> myFaves = null;
		
		if(entries != null) {
			myFaves = new ArrayList<PictureCelebrity>();
			while (entries.moveToNext()) {
				// Only the id, name and thumbnail columns are read back; the Url column is not
				// passed to the built object.
				PictureCelebrity item = new PictureCelebrity (
						entries.getString(entries.getColumnIndex(PICTURE_ID)),
						entries.getString(entries.getColumnIndex(CELEBRITY_NAME)),
						entries.getString(entries.getColumnIndex(THUMB_URL)));
				myFaves.add(item);
		     }
			entries.close();
			return myFaves;
		}
		
		return myFaves;
	}
	
	public PictureCelebrity getEntery(String thumbUrl) {
		Cursor entery = null;
		db.beginTransaction();
		try{
			entery = db.query(DATABASE_TABLE, 
										null, THUMB_URL + "= ?", 
										new String[] { String.valueOf(thumbUrl) }, null, null, null);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {  
			Log.w(TAG, "Error on fetching one entry in SQLite: " + e.getMessage());
		} finally {
			db.endTransaction();			
		}
		
		PictureCelebrity item = null;
		
		if(entery != null) {
			// Only the first matching row is used; when no row matches, item stays null.
			if (entery.moveToFirst())
		    {
		        String id = entery.getString(entery.getColumnIndex(PICTURE_ID));
		        String name = entery.getString(entery.getColumnIndex(CELEBRITY_NAME));
		        String thumb_url = entery.getString(entery.getColumnIndex(THUMB_URL));
		        item = new PictureCelebrity(id, name, thumb_url);
		     }
			
			entery.close();
		}
	    return item;
	}
	
	public long updateEntry(String thumbUrl, PictureCelebrity pc) {  
		ContentValues values = new ContentValues();
		
		values.put(PICTURE_ID, pc.getPictureId());
    	values.put(CELEBRITY_NAME, pc.getCelebrityName());
    	values.put(THUMB_URL, pc.getThumbUrl());
    	values.put(URL, pc.getUrl());
    	
    	// Despite its name, this holds the number of rows that update changed: 0 when no row has
    	// thumbUrl, or -1 if update threw.
    	long rowId = -1;    	
    	db.beginTransaction();
    	try {  
    		// The where clause uses the passed thumbUrl, while values may carry a different thumb
    		// URL, so the matched row's key can change.
    		rowId = db.update(DATABASE_TABLE, values, THUMB_URL + "= ?", new String[] { String.valueOf(thumbUrl) });
    		db.setTransactionSuccessful();
    	} catch (SQLiteException e) {  
    		Log.w(TAG, "Error on updating entry in SQLite: " + e.getMessage());
    	} finally {
    	    db.endTransaction();
    	}

	    return rowId;
	}
}
