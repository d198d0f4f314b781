/*
 * Shows the celebrity categories as a grid of thumbnails and opens a celebrity's pictures on tap.
 * On first creation with a connection, a loading layout is shown while a single background thread
 * builds the adapter, which fetches and parses the category JSON in its constructor. The adapter
 * is then stored in a RetainFragment, and an empty message to AdapterHandler swaps the loading
 * view for the grid. On recreation the retained adapter, image memory cache and first visible grid
 * position are reused, so the grid is shown at once. Without a connection a retry view restarts
 * the activity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.provider.CatagoryCelebrity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Demonstrates a gridview of thumbnail images with an associated text label asynchronously
 * downloaded from a public website.
 * 
 */
public class CatagoriesFragment extends SherlockFragment {
	
	/**
	 * Its memory cache is replaced in onCreate by the one kept in RetainFragment, so thumbnails
	 * survive screen rotation.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();
	private ImageAdapterCatagories mAdapter;
	private AdapterHandler mHandler;
	/**
	 * First visible grid position to restore, taken from RetainFragment; stays 0 when none was
	 * recorded.
	 */
	private int indexPosition;
	
	/**
	 * Runs off the main thread because building the adapter performs the network fetch; the
	 * adapter is saved in RetainFragment before signalling the handler, so a recreated fragment
	 * can reuse it.
	 */
	private Runnable setAdapter = new Runnable() {
		
		@Override
		public void run() {
			mAdapter = new ImageAdapterCatagories(getActivity());
			
			RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
			mRetainFragment.setObj(mAdapter);
			mHandler.sendEmptyMessage(0);
			
		}
	};
	
	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment, and results
	 * are delivered there.
	 */
	public CatagoriesFragment() {
        // Required empty public constructor
		mHandler = new AdapterHandler();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setHasOptionsMenu(true);
	  
	  // fire the adapter thread if internet connection exists
	  if(Utils.checkInternetConnection()){
		  
		  // If Activity  is destroyed and recreated due to configuration changes, 
		  // then load celebrity names and bitmaps from retained fragment state.
		  RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
		  // workaround for maintaining memory image cache when configuration changes
		  if(mRetainFragment.getRetainedCache() != null){
				   imageDownloader.setMemoryCache(mRetainFragment.getRetainedCache());
		  }
		  // Registers whichever cache is now in use, retained or new, so the next recreation picks
		  // up the same one.
		  mRetainFragment.setRetainedCache(imageDownloader.getMemoryCache());
		  if(mRetainFragment.getObj() != null){
			  mAdapter = (ImageAdapterCatagories) mRetainFragment.getObj(); 
		  }
		  // -1 means no position has been recorded yet.
		  if(mRetainFragment.getIndexPosition() != -1){
			  indexPosition = mRetainFragment.getIndexPosition();
		  }
		  
	  }
	}
	
	/**
	 * Three cases: connected with no adapter yet gives the loading view and starts the loader,
	 * connected with an adapter gives the grid directly, and no connection gives the retry view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
	    Bundle savedInstanceState) {
		View v;
		
		if (Utils.checkInternetConnection()) {
			if (mAdapter == null) {
				v = inflater.inflate(R.layout.loading, container, false);
				ExecutorService transThread = Executors.newSingleThreadExecutor();
				transThread.submit(setAdapter);
				// shutdown lets the already submitted task run to completion and then lets the
				// thread end; no further tasks are accepted.
				transThread.shutdown();
				
			}else {
				v = inflater.inflate(R.layout.activity_categories, container, false);
				final GridView gridView = (GridView) v.findViewById(R.id.gridview);
				gridView.setAdapter(mAdapter);
				gridView.setSelection(indexPosition);
	      	
				// Passes the category slug and name; CelebrityPicturesActivity reads "name" for
				// its title.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						Intent i = new Intent(getActivity(), CelebrityPicturesActivity.class);
						
						CatagoryCelebrity cat = (CatagoryCelebrity) mAdapter.getItem(position);
						i.putExtra("slug", cat.getSlug());
						i.putExtra("name", cat.getName());
						startActivity(i);
					}
				});
			}
		} else{
	      v = inflater.inflate(R.layout.no_internet, container, false);
	      
	      final Button retry = (Button) v.findViewById(R.id.btn_retry);
	      retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	  // Restarting with the same intent reruns the whole creation path, including the
	        	  // connection check.
	        	  Intent i = getActivity().getIntent();
	        	  getActivity().finish();
	        	  startActivity(i);
				}
			});
	      
		}
	    return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.activity_categories, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    final int itemId = item.getItemId();
	    switch (itemId) {
	        case R.id.menu_goto_favorites:
	            // take the user to the favorites view
	        	Intent i = new Intent(getActivity(), FavoritesActivity.class);
                startActivity(i);
	            return true;
	        case R.id.menu_clear_disk_cache:
	            ImageDownloader.clearCache();
	            Toast.makeText(getActivity(), R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Undoes the early-exit flag set in onPause and redraws the grid, so cells bound while paused
	 * request their images again.
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  imageDownloader.setExitTaskEarly(false);
	  if (mAdapter != null) {
	    mAdapter.notifyDataSetChanged();
	  }
	}
	
	@Override
	public void onPause() {
	    // Stop pending downloads, flush the cache and remember the grid position.
	    imageDownloader.setExitTaskEarly(true);
	    ImageDownloader.flushCache();
	    // The grid exists only once the adapter has loaded; in the loading or no-internet layout
	    // the lookup returns null and no position is saved.
	    if(getView().findViewById(R.id.gridview) != null){
	    	GridView gridView = (GridView) getView().findViewById(R.id.gridview);
	    	RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
	    	mRetainFragment.setIndexPosition(gridView.getFirstVisiblePosition());
	    }
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
	    // Static call, so it closes the cache shared by the class rather than just this instance's
	    // downloader.
	    ImageDownloader.closeCache();
	    super.onDestroy();
	}
	
	/**
	 * Cached on each recycled cell through setTag, so the child views are looked up only once per
	 * inflated cell.
	 */
	private static class ViewHolder {
        ImageView image;
        TextView text_label;
	}
	
	/**
	 * Any message triggers the swap; the message's contents are ignored.
	 */
	private class AdapterHandler extends Handler {
		@Override
	    public void handleMessage(Message msg) {
				// A screen rotated or left while loading has no view left to show the result in.
				if (getView() == null) {
					return;
				}
				// replace the loading view with the grid once the adapter is ready
				LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The fragment's root view (the loading layout) is reused as the grid's container,
				// so that layout's root must be a ViewGroup.
				ViewGroup container = (ViewGroup) getView();
				container.removeAllViews();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.TOP;
				container.setLayoutParams(params);
				
				// Inflating with a root attaches the grid layout to container and returns
				// container, so findViewById searches inside it.
				View v = mInflater.inflate(R.layout.activity_categories, container);
				final GridView gridView = (GridView) v.findViewById(R.id.gridview);
				gridView.setAdapter(mAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						Intent i = new Intent(getActivity(), CelebrityPicturesActivity.class);
						
						CatagoryCelebrity cat = (CatagoryCelebrity) mAdapter.getItem(position);
						i.putExtra("slug", cat.getSlug());
						i.putExtra("name", cat.getName());
						startActivity(i);
					}
				});
	    	
	    }
	}
	
	/**
	 * The category list is filled in the constructor by a blocking fetch, so the adapter has to be
	 * constructed off the main thread.
	 */
	private class ImageAdapterCatagories extends BaseAdapter {
		
		private List<CatagoryCelebrity> catagories = new ArrayList<CatagoryCelebrity>();
		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Base of the per-category RSS feed url used by getRssUrlThumbs; the slug and "/feed" are
		 * appended.
		 */
		private static final String SERVER_ADDRESS = "http://wallpapers.example/blog/category/";
		
		public ImageAdapterCatagories(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setCatagories();
		}
	
		@Override
		public int getCount() {
			return catagories.size();
		}
	
		@Override
		public Object getItem(int position) {
			return catagories.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The id is the category's term_id from the JSON.
			return catagories.get(position).getId();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A new cell is inflated only when no recycled view is offered; otherwise its holder
			// is taken from the tag.
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				
				holder.text_label = (TextView) convertView.findViewById(R.id.text_item_label);
				holder.image = (ImageView) convertView.findViewById(R.id.image_item);
				
				convertView.setTag(holder);
			} 
			else{
				 holder = (ViewHolder) convertView.getTag();			
			}
			
			int width;
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			// two columns in portrait, four in landscape
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				if(display.getWidth() < display.getHeight()){
					width = (display.getWidth()/2)-2;
				}else{
					width = (display.getWidth()/4)-2;
				}
				
			} else{
				Point size = new Point();
				display.getSize(size);
				if(size.x < size.y){
					width = (size.x/2)-2;
				}else{
					width = (size.x/4)-2;
				}
			}
			
			holder.text_label.setText(catagories.get(position).getName());
			
			// set photo width according to device display dimensions
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(params);
			
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setPadding(2, 2, 2, 2);
			
		    // Hands the thumbnail url and target view to the shared imageDownloader; the cell is
		    // returned without waiting for the image.
		    imageDownloader.download(catagories.get(position).getUrlThumb(), holder.image);
			return convertView;
		}
		
		/**
		 * Each array element needs name, term_id, slug and url. A JSONException stops parsing at
		 * the failing element, and categories already added stay in the list. An empty array
		 * leaves the grid empty.
		 */
		private void setCatagories(){
	
			JSONArray jArray;
			try {
				jArray = new JSONArray(HttpHelper.getCatagories());
				
				for(int i=0; i < jArray.length(); i++){
					JSONObject jObj = jArray.getJSONObject(i);
					
					String name = jObj.getString("name");
					long id = jObj.getLong("term_id");
					String slug = jObj.getString("slug");
					String url = jObj.getString("url");
					catagories.add(new CatagoryCelebrity(name, id, slug, url));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	
		}
		
		/**
		 * For each category it fetches that category's feed, parses the thumbnail url and sets it.
		 * An exception ends the loop, so later categories keep their earlier thumbnail.
		 */
		private void getRssUrlThumbs(){
			InputStream in;
			
			try {
				for (int i=0; i < catagories.size(); i++) {
					in = HttpHelper.getRssFeed(SERVER_ADDRESS + 
												catagories.get(i).getSlug() + "/feed");
					RssXmlParser rssParser = new RssXmlParser();
					catagories.get(i).SetURLThumb(rssParser.parseThumbUrl(in));
					in.close();			
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
