/*
 * Shows a grid of thumbnails for the feed category named by mSlug and opens a full-screen viewer
 * when a cell is tapped. When online with no adapter held, onCreateView shows a loading layout and
 * runs setAdapter on a one-off executor thread. That task builds the adapter, whose constructor
 * fetches and parses the RSS feed, stores it in the RetainFragment and sends a message to
 * AdapterHandler, which swaps the grid into the view. The retained adapter, image memory cache and
 * scroll position let a recreated fragment show the grid at once, and offline a retry button
 * relaunches the activity.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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

public class KimKardashianFragment extends SherlockFragment {

    /**
     * Prefix of the feed URL; setCelebrityPictures appends the slug and "/feed" to it.
     */
    private static final String         SERVER_ADDRESS      = "http://wallpapers.example/blog/category/";
    /**
     * Each instance creates its own downloader, but onCreate swaps in the memory cache kept by
     * RetainFragment so thumbnails survive recreation.
     */
    private final ImageDownloader 		imageDownloader 	= new ImageDownloader();
    private final String                mSlug               = "kim-kardashian";
    private final String                mName               = "Kim Kardashian";
    private ImageGalleryAdapter         mAdapter;
    private Runnable                    setAdapter;
    private AdapterHandler              mHandler;
    /**
     * First visible grid position to restore; it stays 0 when RetainFragment reports -1 (nothing
     * saved).
     */
    private int                         indexPosition;

    public KimKardashianFragment() {

    	// loads the picture info into a new adapter off the main thread, then asks the handler to show the grid
        setAdapter = new Runnable() {

			@Override
			public void run() {
				// The constructor blocks on the network fetch and parse, which is why this runs on
				// the executor thread and not in onCreateView.
				mAdapter = new ImageGalleryAdapter(getActivity());
				RetainFragment 	mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
				// Keeping the adapter in RetainFragment lets onCreate of a recreated fragment
				// reuse it and skip the fetch.
				mRetainFragment.setObj(mAdapter);
				// The handler ignores the message code; any message means the adapter is ready.
				mHandler.sendEmptyMessage(0);
			}
        };
        // Handler() binds to the looper of the thread that builds the fragment, so handleMessage
        // runs there rather than on the executor thread that sends the message.
        mHandler    = new AdapterHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        
        // if we are online
        if(Utils.checkInternetConnection()){
	        // retain this fragment when the activity get recreated
	        RetainFragment	mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
	        // we got an existing cache, so lets use it
	        if (mRetainFragment.getRetainedCache() != null)
	            imageDownloader.setMemoryCache(mRetainFragment.getRetainedCache());     
	        //save the cache for the next new activity    
	        mRetainFragment.setRetainedCache(imageDownloader.getMemoryCache());     
	        // we got an exiting adapter from the retain fragment
	        if(mRetainFragment.getObj() != null)
	        	mAdapter = (ImageGalleryAdapter) mRetainFragment.getObj();
	        // -1 is the "no position saved" value, so indexPosition keeps its default of 0.
	        if(mRetainFragment.getIndexPosition() != -1)
	        	indexPosition = mRetainFragment.getIndexPosition();
	        
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v;
    	// Connectivity is checked again here, so going offline shows the retry screen even when an
    	// adapter was retained.
    	if(Utils.checkInternetConnection()) {
	    	//if this is the first time the activity is created check show splash else show gridview
	    	if(mAdapter == null)
	    	{
	    		v = inflater.inflate(R.layout.loading, container, false);
	    		 // setup the adapter
	            ExecutorService transThread = Executors.newSingleThreadExecutor();
	            transThread.submit(setAdapter);
	            transThread.shutdown();
	    	}
	    	else
	    	{
	    		v = inflater.inflate(R.layout.activity_categories, container, false);
	    		GridView gridView = (GridView) v.findViewById(R.id.gridview);
	            gridView.setAdapter(mAdapter);
	            // Restores the scroll position that onPause stored in RetainFragment.
	            gridView.setSelection(indexPosition);
	            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	Intent i = new Intent(getActivity(), FullScreenActivity.class);
	                	i.putExtra("position", position);
	                	i.putExtra("name", mName);
	                	i.putExtra("kim", true);
	                	// The cast holds because getPicturesArray returns the ArrayList the
	                	// adapter created; the whole list goes along so the viewer can page from
	                	// the tapped position.
	                	i.putParcelableArrayListExtra("pictures", (ArrayList<? extends Parcelable>) mAdapter.getPicturesArray());
	                    startActivity(i);
	                }
	            });
	    	}
    	}
    	else
    	{
    		v = inflater.inflate(R.layout.no_internet, container, false);
    		Button retry = (Button) v.findViewById(R.id.btn_retry);
    		//restart the activity
    		retry.setOnClickListener(new Button.OnClickListener()
    		{
                public void onClick(View v) {
                    // Finishing and then starting the same intent builds a fresh activity and
                    // fragment, which repeats the connectivity check.
                    Intent i = getActivity().getIntent();
                    getActivity().finish();
                    startActivity(i);
                }
    		});
    	}
        return v	;
    }
     
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.activity_gallery, menu);
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_clear_disk_cache:
            	ImageDownloader.clearCache();
                Toast.makeText(getActivity(), R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.menu_goto_favorites:
        		Intent fav = new Intent(getActivity(), FavoritesActivity.class);
        		fav.putExtra("kim", true);
				startActivity(fav);
				return true;
            case R.id.menu_goto_categories:

            	Intent i = new Intent(getActivity(), CatagoriesActivity.class);
            	// With CLEAR_TOP, an existing CatagoriesActivity is brought forward and the
            	// activities above it are removed.
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
            	            Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	Intent intentBroadcast = new Intent();
        		// Receivers registered for this action can finish themselves; this activity then
        		// finishes too.
        		intentBroadcast.setAction("com.gardatec.kimkardashianwallpapers.ACTION_FINISH");
        		startActivity(i);
        		getActivity().sendBroadcast(intentBroadcast);
				getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Re-enables downloads paused in onPause; notifyDataSetChanged rebinds visible cells so
        // their images load again.
        imageDownloader.setExitTaskEarly(false);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onPause() {
        // Flushing and flagging early exit stop pending downloads while the fragment is not shown.
        ImageDownloader.flushCache();
        imageDownloader.setExitTaskEarly(true);
    	// Only the loaded grid layout has a gridview; while the loading layout is showing, no
    	// position is saved.
    	if(getView().findViewById(R.id.gridview) != null)
    	{
    		GridView gridView = (GridView) getView().findViewById(R.id.gridview);
    		RetainFragment	mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
    		// Saved in RetainFragment, not in this fragment, and read back by onCreate of the next
    		// instance.
    		mRetainFragment.setIndexPosition(gridView.getFirstVisiblePosition());
    	}
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private class AdapterHandler extends Handler
    {
		@Override
		public void handleMessage(Message msg) 
		{
	        // A screen rotated or left while loading has no view left to show the result in.
	        if (getView() == null) {
	        	return;
	        }
	        LayoutInflater mInflater = (LayoutInflater)(getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            ViewGroup container = (ViewGroup)getView();
            // The loading layout's root is kept as the container and emptied, so the fragment's
            // root view never changes; this requires that root to be a ViewGroup.
            container.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    				FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            container.setLayoutParams(params);
            
            // Inflating with a root attaches the grid layout to the container and returns the
            // container, which findViewById then searches.
            View v = mInflater.inflate(R.layout.activity_categories, container);
            GridView gridView = (GridView) v.findViewById(R.id.gridview);
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	Intent i = new Intent(getActivity(), FullScreenActivity.class);
                	i.putExtra("position", position);
                	i.putExtra("name", mName);
                	i.putExtra("kim", true);
                	i.putParcelableArrayListExtra("pictures", (ArrayList<? extends Parcelable>) mAdapter.getPicturesArray());
                    startActivity(i);
                }
            });
            // Shown only after a fresh load, not when the grid comes from a retained adapter in
            // onCreateView.
            Toast.makeText(getActivity(), "More categories available from the menu", Toast.LENGTH_LONG).show();
		}
    	
    }
    /**
     * All data is fetched in the constructor; if the feed fails the list stays empty and the grid
     * shows no cells.
     */
    private class ImageGalleryAdapter extends BaseAdapter {

        private Context mContext;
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
            // Ids come from the name's hash; since every entry is built with mName, all positions
            // share one id.
            return pictureCelebrityArray.get(position).getCelebrityName().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;

            // A recycled view already holds its ViewHolder in its tag; here the view and
            // holder.image are the same ImageView.
            if (convertView == null) {

                view = new ImageView(mContext);
                holder = new ViewHolder();
                holder.image = (ImageView) view;
                view.setTag(holder);

            } else {

                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
	        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	        // the display width based on the device api level
	        Display display = wm.getDefaultDisplay();
	        int dimen = 0;
	        // Below HONEYCOMB_MR2 the older getWidth/getHeight calls are used, later getSize.
	        // Either way a portrait screen 720 px wide gives 720/2 - 2 = 358 px cells (two
	        // columns), and a landscape one 1280 px wide gives 1280/4 - 2 = 318 px (four columns).
	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
	        	if(display.getWidth() < display.getHeight())
	        		dimen = display.getWidth()/2 - 2;
	        	else
	        		dimen = display.getWidth()/4 - 2;
	        }
	        else{
	        	Point size = new Point();
	        	display.getSize(size);
	        	if( size.x < size.y)
	        		dimen = size.x/2 - 2;
	        	else
	        		dimen = size.x/4 - 2;
	        }
	        
			// Cell size is recomputed on each getView, so it follows the current orientation.
			view.setLayoutParams(new GridView.LayoutParams(dimen, dimen));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setPadding(2, 2, 2, 2);
	
			// The image is loaded into the holder's view by the downloader; a recycled cell is
			// simply given the new position's thumbnail URL.
			imageDownloader.download(pictureCelebrityArray.get(position).getThumbUrl(), holder.image);
            return view;
        }

		private void setCelebrityPictures(String slug)
		{
			try {
				// Parse and I/O failures are only printed; the list keeps whatever entries were
				// added before the failure.
				InputStream in = HttpHelper.getRssFeed(SERVER_ADDRESS + slug + "/feed");
				RssXmlParser rssParser = new RssXmlParser();
				List<RssXmlParser.Item> items = rssParser.parseThumbUrls(in);
				// Every picture gets the fixed display name mName, not one read from the feed.
				for (int j = 0; j < items.size(); j++) {
					
					pictureCelebrityArray.add(new PictureCelebrity(items.get(j).pictureId, mName, items.get(j).url));
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Returns the adapter's own list, which the click handlers pass on to FullScreenActivity.
		 */
		public List<PictureCelebrity> getPicturesArray()
		{
			return pictureCelebrityArray;
		}
    }
    /**
     * Holds the cell's ImageView so a recycled view need not be searched again.
     */
    private static class ViewHolder {

        ImageView image;
    }
}
