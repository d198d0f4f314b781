/*
 * Shows a grid of picture thumbnails read from an RSS feed chosen by the "slug" extra of the
 * hosting activity's intent, and opens a full-screen view of a tapped picture. The first
 * onCreateView shows a loading layout and runs setAdapter on a one-off background thread. The
 * adapter's constructor fetches and parses the feed on that thread, and AdapterHandler then swaps
 * the loading layout for the grid. The adapter, the image memory cache and the first visible grid
 * position are kept in a RetainFragment, so a recreated fragment reuses them in onCreate and goes
 * straight to the grid. Without a connection, a retry layout is shown instead.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;
import com.gardatec.selenagomezwallpapers.util.HttpHelper;
import com.gardatec.selenagomezwallpapers.util.ImageDownloader;
import com.gardatec.selenagomezwallpapers.util.RetainFragment;
import com.gardatec.selenagomezwallpapers.util.RssXmlParser;
import com.gardatec.selenagomezwallpapers.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

public class CelebrityPicturesFragment extends SherlockFragment {

	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Feed URLs are this base, then the slug, then "/feed"; a slug "news" gives the base followed
	 * by "news/feed".
	 */
	private static final String SERVER_ADDRESS="http://wallpaperblog.example/blog/category/";

	/**
	 * Null until the background load finishes or a retained adapter is restored; onCreateView
	 * picks the loading layout or the grid layout by this.
	 */
	private ImageGalleryAdapter mAdapter;
	private String mSlug;
	
	/**
	 * First visible grid position restored from the RetainFragment and passed to setSelection; it
	 * stays 0 when none was saved.
	 */
	private int indexPosition;
	/**
	 * Runs off the main thread because building the adapter fetches the feed synchronously.
	 * mHandler is read only when run executes, so declaring it below this field still works.
	 */
	private Runnable setAdapter = new Runnable(){
		public void run() {			
			mAdapter = new ImageGalleryAdapter(getActivity());
			// Storing the adapter before sending the message lets a fragment recreated during
			// loading pick it up instead of fetching again.
			RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
			mRetainFragment.setObj(mAdapter);
			mHandler.sendEmptyMessage(0);
		}		
		
	};
	/**
	 * Built with the no-argument Handler constructor, so its messages are handled on the looper of
	 * the thread that constructs the fragment.
	 */
	private AdapterHandler mHandler= new AdapterHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if(Utils.checkInternetConnection()){
			/* Get the intent from the activity */
			Intent i = getActivity().getIntent();
			/* Set the members to their new values */
			mSlug = i.getExtras().getString("slug");
			//We restore them from the retained fragment
			RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
			if(mRetainFragment.getRetainedCache() != null)
				imageDownloader.setMemoryCache(mRetainFragment.getRetainedCache());
			
			// Stores whichever cache is now in use, so the next recreation finds it even on the
			// first run.
			mRetainFragment.setRetainedCache(imageDownloader.getMemoryCache());
			if(mRetainFragment.getObj() != null)
				mAdapter = (ImageGalleryAdapter) mRetainFragment.getObj();
			// -1 means no position was saved, so the field keeps its default of 0.
			if(mRetainFragment.getIndexPosition() != -1)
				indexPosition = mRetainFragment.getIndexPosition();
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v;
		if (Utils.checkInternetConnection()) {
			if (mAdapter == null) { 
			
				v = inflater.inflate(R.layout.loading,container, false);
				/* Build the adapter from the feed in the background */
				ExecutorService transThread = Executors.newSingleThreadExecutor();
				transThread.submit(setAdapter);
				// shutdown lets the submitted task finish but accepts no new work, so the thread
				// ends after this one load.
				transThread.shutdown();
				
			}else{				
				v = inflater.inflate(R.layout.activity_categories, container, false);
				GridView gridView = (GridView) v.findViewById(R.id.gridview);
				gridView.setAdapter(mAdapter);
				// Returns the grid to the row that was showing before the fragment was recreated.
				gridView.setSelection(indexPosition);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
						PictureCelebrity pictureCelebrity = (PictureCelebrity) parent.getAdapter().getItem(position);
						Intent i = new Intent(getActivity(), FullScreenActivity.class);
						i.putExtra("position", position);
						i.putExtra("name", pictureCelebrity.getCelebrityName());
						// FullScreenActivity receives every picture in the feed, with "position"
						// marking the tapped one.
						i.putParcelableArrayListExtra("pictures", (ArrayList) mAdapter.getPicturesArray());
						startActivity(i);
	
					}
	
				});

			}
		} else {
			v = inflater.inflate(R.layout.no_internet,container, false);
			Button retry = (Button) v.findViewById(R.id.btn_retry);
			retry.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Restarting with the same intent keeps the slug and name extras, so a retry
					// repeats the same load.
					Intent i = getActivity().getIntent();
					getActivity().finish();
					startActivity(i);
				}
			});
	
		}
		
		return v;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.activity_gallery, menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.menu_goto_categories: {
			Intent i = new Intent(getActivity(), CatagoriesActivity.class);
			// CLEAR_TOP returns to an existing categories screen by closing the activities above
			// it rather than stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
		case R.id.menu_goto_favorites: {
			Intent fav = new Intent(getActivity(), FavoritesActivity.class);
			startActivity(fav);
			break;
		}
		case R.id.menu_clear_disk_cache:
			ImageDownloader.clearCache();
			Toast.makeText(getActivity(), R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
			break;
		default:
			// Items not handled here go to the superclass, and its answer is returned.
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The downloader's early-exit flag is false while the fragment is visible and set to true
		// in onPause.
		imageDownloader.setExitTaskEarly(false);
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {

		// Flushes the shared downloader cache, then saves the grid's first visible position, which
		// only exists once the grid has replaced the loading layout.
		ImageDownloader.flushCache();
		/* Set again to be terminated */
		imageDownloader.setExitTaskEarly(true);
		/* Save the position in the gridview we were before Pausing the activity */
		if (this.getView().findViewById(R.id.gridview)!= null){
			GridView gridView = (GridView) this.getView().findViewById(R.id.gridview);
			RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
			// Read back in onCreate of the next instance, because the retained fragment outlives
			// this one.
			mRetainFragment.setIndexPosition(gridView.getFirstVisiblePosition());
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
	
	/**
	 * Swaps the loading layout for the grid once setAdapter has built the adapter, installing the
	 * same click handling that onCreateView uses when an adapter already exists.
	 */
	private class AdapterHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			
			// A screen rotated or left while loading has no view left to show the result in.
			if (getView() == null) {
				return;
			}
			// Inflating into the fragment's root with a parent given attaches the grid layout to
			// it and returns the root, so findViewById searches the new content.
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup container = (ViewGroup) getView();
			// Removing the loading views first leaves only the grid in the root.
			container.removeAllViews();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP;
			container.setLayoutParams(params);
			View v = mInflater.inflate(R.layout.activity_categories, container);
			GridView gridView = (GridView) v.findViewById(R.id.gridview);
			gridView.setAdapter(mAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					PictureCelebrity pictureCelebrity = (PictureCelebrity) parent.getAdapter().getItem(position);
					Intent i = new Intent(getActivity(), FullScreenActivity.class);
					i.putExtra("position", position);
					i.putExtra("name", pictureCelebrity.getCelebrityName());
					i.putParcelableArrayListExtra("pictures", (ArrayList) mAdapter.getPicturesArray());
					startActivity(i);

				}

			});
		}
		
	}
	/**
	 * Holds one PictureCelebrity per feed item; the feed is fetched in the constructor, so
	 * construction blocks and must run off the UI thread.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Stays empty if fetching or parsing fails, which gives an empty grid.
		 */
		private List<PictureCelebrity> pictureCelebrityArray = new ArrayList<PictureCelebrity>();

		public ImageGalleryAdapter(Context context) {
			mContext = context;
			setCelebrityPictures(mSlug);

		}

		@Override
		public int getCount() {
			return pictureCelebrityArray.size();
		}

		@Override
		public Object getItem(int position) {

			return pictureCelebrityArray.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The id is the hash code of the picture's celebrity name.
			return pictureCelebrityArray.get(position).getCelebrityName().hashCode();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			int width;

			// New cells are bare ImageViews tagged with their holder; recycled cells get their
			// holder back from the tag.
			if (convertView == null) {
				convertView = new ImageView(mContext);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			// Display.getSize is unavailable before Honeycomb MR2, so older devices use getWidth
			// and getHeight.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2){
				if (display.getWidth() < display.getHeight())
					width = display.getWidth() / 2 - 2;
				else
					width = display.getWidth() / 4 - 2;
			}
			else{
				Point size = new Point();
				display.getSize(size);
				// Square cells are half the screen width in portrait and a quarter in landscape,
				// less 2 pixels: a 480x800 screen gives 238, and an 800x480 screen gives 198.
				if (size.x < size.y)
					width = size.x / 2 - 2;
				else
					width = size.x / 4 - 2;	
			}
			convertView.setLayoutParams(new GridView.LayoutParams(width, width));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setPadding(2, 2, 2, 2);
			
			// Loads the thumbnail through the fragment's downloader into this cell, which may
			// later be recycled for another position.
			imageDownloader.download(pictureCelebrityArray.get(position).getThumbUrl(),holder.image);		
			return convertView;
		}

		private void setCelebrityPictures(String slug) {
			// A fetch or parse exception is printed and leaves the list as it was, empty when it
			// is thrown before the loop.
			try {
				
				InputStream in = HttpHelper.getRssFeed(SERVER_ADDRESS+ slug + "/feed");
				RssXmlParser rssParser = new RssXmlParser();
				List<RssXmlParser.Item> items = rssParser.parseThumbUrls(in);
				
				// Every picture gets the same name, taken from the activity's "name" extra.
				Intent intent = getActivity().getIntent();
				String name = intent.getExtras().getString("name");
				
				for(int i = 0; i<items.size(); i++){
					pictureCelebrityArray.add(new PictureCelebrity(items.get(i).pictureId, name, items.get(i).url));
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		
		/**
		 * Returns the adapter's own list, which click handlers pass on to FullScreenActivity.
		 */
		public List<PictureCelebrity> getPicturesArray() {
			return pictureCelebrityArray;
		}

	}
	
	/**
	 * Kept as each cell's tag; it refers to the cell itself as an ImageView.
	 */
	private static class ViewHolder{
		ImageView image;
	}


}
