/*
 * Keeps one process-wide in-memory list of favorites that mirrors the SQLite table, loading it
 * once when the single instance is first requested. Each add or remove changes both the list and
 * the database, opening and closing the adapter around every call. getFavorite and updateFavorite
 * work on the database only.
 */
package com.gardatec.selenagomezwallpapers.util.sqllite;

import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;
import com.gardatec.selenagomezwallpapers.util.FemaleCelebritiesWallpapers;

import java.util.ArrayList;

public class MyFavoritesData {
	private static MyFavoritesData instance = null;
	private ArrayList<PictureCelebrity> myFavorites;
	private MyFavoritesDBAdapter dbAdapter;
	
	 private MyFavoritesData() {
	     dbAdapter = new MyFavoritesDBAdapter(FemaleCelebritiesWallpapers.getContext());
	     dbAdapter.open();
	     myFavorites = dbAdapter.getAllEntries();
	     dbAdapter.close();
	 }
	
	 public static MyFavoritesData getInstance() {
	      if (null == instance) {
	         instance = new MyFavoritesData();
	      }
	      return instance;
	 }

	 public ArrayList<PictureCelebrity> getMyFavorites() {
		 return myFavorites;
	 }
	 
	 public void addNewFavorite(PictureCelebrity newFavorite) {
		// The list is changed before the insert, whatever the insert returns.
		myFavorites.add(newFavorite);
		dbAdapter.open();
		dbAdapter.insertEntry(newFavorite);
		dbAdapter.close();
	 }
	 
	 public PictureCelebrity getFavorite(String thumbUrl) {
		dbAdapter.open();
		PictureCelebrity pictureCelebrity = dbAdapter.getEntery(thumbUrl);
		dbAdapter.close();
		
		return pictureCelebrity;
	 }
	 
	 public boolean removeFavorite(String thumbUrl) {
		 boolean isRemoved = false;
		 
		 dbAdapter.open();
		 
		 // The database row is deleted only if the thumb URL was found in the list, so a row
		 // missing from memory is left in place.
		 if (removeFavoriteFromList(thumbUrl)) {
			 isRemoved = dbAdapter.removeEntry(thumbUrl);
		 }
		 
		 dbAdapter.close();
		 
		 return isRemoved;
	 }
	 
	 private boolean removeFavoriteFromList(String thumbUrl) {
		 boolean isFound = false;
		 int nmbItems = myFavorites.size();
		 int index = 0;
		 
		 // Stops after the first match, so only one list entry with that thumbnail URL is removed.
		 while (isFound != true && index < nmbItems) {
			 if (myFavorites.get(index).getThumbUrl().equals(thumbUrl)) {
				 isFound = true;
				 myFavorites.remove(index);
			 }
			 index++;
		 }
		 
		 return isFound;
	 }
	 
	 public void updateFavorite(PictureCelebrity pictureCelebrity) {
		 dbAdapter.open();
		 dbAdapter.updateEntry(pictureCelebrity.getThumbUrl(), pictureCelebrity);
		 dbAdapter.close();
	 }
}
