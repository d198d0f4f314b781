/*
 * Shows the user's favorite pictures as a grid of square thumbnails, and tapping one opens a
 * full-screen viewer over the whole list. onCreate restores a memory cache, an adapter and a
 * scroll position from a RetainFragment so they survive recreation. onCreateView shows the grid at
 * once when an adapter was retained. Otherwise it shows a loading layout, builds the adapter on a
 * background thread, stores it in the RetainFragment and signals AdapterHandler to swap in the
 * grid. With no connection it shows a retry screen that restarts the activity.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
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
import com.gardatec.selenagomezwallpapers.util.ImageDownloader;
import com.gardatec.selenagomezwallpapers.util.RetainFragment;
import com.gardatec.selenagomezwallpapers.util.Utils;
import com.gardatec.selenagomezwallpapers.util.sqllite.MyFavoritesData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavoritesFragment extends SherlockFragment {

	private static final String TAG = "FavoritesFragment";

	/**
	 * Its memory cache is swapped for the retained one in onCreate, and onResume and onPause
	 * toggle its exit-early flag.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();

	private ImageFavoritesAdapter mAdapter;
	/**
	 * First visible grid position to restore; it stays 0 (top) when the RetainFragment holds -1,
	 * meaning nothing was saved.
	 */
	private int indexPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
		// Offline, nothing is restored and mAdapter stays null.
		if (Utils.checkInternetConnection()) {
			RetainFragment mRetainFragment = RetainFragment
					.findOrCreateRetainFragment(getFragmentManager());
			// Reusing the previous instance's cache keeps thumbnails that were already loaded.
			if (mRetainFragment.getRetainedCache() != null) {
				imageDownloader.setMemoryCache(mRetainFragment
						.getRetainedCache());
			}
			// Stores the cache back, so the next instance finds it even on the first run, when it
			// is this downloader's fresh cache.
			mRetainFragment
					.setRetainedCache(imageDownloader.getMemoryCache());
			// This is the adapter stored by setAdapter, so a recreated fragment skips the loading
			// screen.
			if (mRetainFragment.getObj() != null) {
				mAdapter = (ImageFavoritesAdapter) mRetainFragment.getObj();
			}

			if (mRetainFragment.getIndexPosition() != -1) {
				indexPosition = mRetainFragment.getIndexPosition();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		if (Utils.checkInternetConnection()) {
			// A null adapter means nothing is loaded yet, so a placeholder is shown until
			// AdapterHandler replaces it.
			if (mAdapter == null) {
				v = inflater.inflate(R.layout.loading, container, false);
				ExecutorService transThread = Executors
						.newSingleThreadExecutor();
				transThread.submit(setAdapter);
				// shutdown still lets the queued task run, then lets the thread end; the executor
				// is not reused.
				transThread.shutdown();

			} else {
				v = inflater.inflate(R.layout.activity_categories, container,
						false);
				GridView gridView = (GridView) v.findViewById(R.id.gridview);
				gridView.setAdapter(mAdapter);
				// Restores the scroll position saved in onPause.
				gridView.setSelection(indexPosition);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(getActivity(),
								FullScreenActivity.class);
						// The viewer gets the tapped index, a list label and the whole favorites
						// list so it can page through it.
						i.putExtra("position", position);
						i.putExtra("name", "Favorites");
						i.putParcelableArrayListExtra("pictures",
								(ArrayList<? extends Parcelable>) mAdapter
										.getPicturesArray());
						startActivity(i);
					}
				});
			}
		} else {
			v = inflater.inflate(R.layout.no_internet, container, false);
			Button retry = (Button) v.findViewById(R.id.btn_retry);
			retry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Relaunching with the original intent runs onCreateView again, which checks
					// the connection again.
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
		inflater.inflate(R.menu.activity_favorites, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_clear_disk_cache:
			ImageDownloader.clearCache();
			Toast.makeText(getActivity(), R.string.clear_cache_complete_toast,
					Toast.LENGTH_SHORT).show();
			return true;
		case R.id.menu_goto_categories:
			Intent i = new Intent(getActivity(), CatagoriesActivity.class);
			// CLEAR_TOP removes activities above an existing categories screen, and the
			// ACTION_FINISH broadcast lets other activities that listen for it close too.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Intent brIntent = new Intent();
			brIntent.setAction("com.gardatec.kimkardashianwallpapers.ACTION_FINISH");
			startActivity(i);
			getActivity().sendBroadcast(brIntent);
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets downloads go on after onPause stopped them, and rebinds the visible cells.
		imageDownloader.setExitTaskEarly(false);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		ImageDownloader.flushCache();
		imageDownloader.setExitTaskEarly(true);
		// Only the grid layout has a gridview; the loading and no-internet layouts skip saving a
		// position.
		if (getView().findViewById(R.id.gridview) != null) {
			GridView gridView = (GridView) getView()
					.findViewById(R.id.gridview);
			RetainFragment mRetainFragment = RetainFragment
					.findOrCreateRetainFragment(getFragmentManager());
			mRetainFragment.setIndexPosition(gridView.getFirstVisiblePosition());
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Builds the adapter off the UI thread, then asks the handler to show the grid
	private Runnable setAdapter = new Runnable() {

		@Override
		public void run() {
			// Runs on the executor thread, so the favorites list is read off the UI thread.
			mAdapter = new ImageFavoritesAdapter(getActivity());
			RetainFragment mRetainFragment = RetainFragment
					.findOrCreateRetainFragment(getFragmentManager());
			mRetainFragment.setObj(mAdapter);
			// The message value is ignored; any message means the adapter is ready.
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage runs there.
	 */
	private AdapterHandler mHandler = new AdapterHandler();

	private class AdapterHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// A screen rotated or left while loading has no view left to show the result in.
			if (getView() == null) {
				return;
			}
			LayoutInflater mInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup container = (ViewGroup) getView();
			// Drops the loading layout before the grid is inflated and attached to the same root.
			container.removeAllViews();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP;
			container.setLayoutParams(params);

			GridView gridView = (GridView) mInflater.inflate(
					R.layout.activity_categories, container).findViewById(
					R.id.gridview);
			gridView.setAdapter(mAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(getActivity(),
							FullScreenActivity.class);
					i.putExtra("position", position);
					i.putExtra("name", "Favorites");
					i.putParcelableArrayListExtra("pictures",
							(ArrayList<? extends Parcelable>) mAdapter
									.getPicturesArray());
					startActivity(i);
				}
			});

		}
	}

	/**
	 * Stored as the cell's tag; image is the cell view itself, since each cell is a bare
	 * ImageView.
	 */
	private static class ViewHolder {
		ImageView image;
	}

	private class ImageFavoritesAdapter extends BaseAdapter {

		public ImageFavoritesAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return pictureCelebrityArray.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureCelebrityArray.get(position);
		}

		/**
		 * Ids come from the celebrity name, so pictures with the same name share an id.
		 */
		@Override
		public long getItemId(int position) {
			return pictureCelebrityArray.get(position).getCelebrityName()
					.hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = new ImageView(mContext);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For example, a 720x1280 portrait display gives 720/2-2 = 358 px cells, and a
			// 1280x720 landscape display gives 1280/4-2 = 318 px.
			int size = 0;
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Two columns in portrait, four in landscape
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				// Display.getSize only exists from API 13, so older versions read the width and
				// height directly.
				if (display.getWidth() < display.getHeight())
					size = display.getWidth() / 2 - 2;
				else
					size = display.getWidth() / 4 - 2;
			} else {
				Point displaySize = new Point();
				display.getSize(displaySize);
				if (displaySize.x < displaySize.y)
					size = displaySize.x / 2 - 2;
				else
					size = displaySize.x / 4 - 2;
			}

			// Square cells of the computed size, with 2 px padding on each side.
			convertView.setLayoutParams(new GridView.LayoutParams(size, size));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setPadding(2, 2, 2, 2);

			imageDownloader.download(
					pictureCelebrityArray.get(position).getThumbUrl(),
					holder.image);

			return convertView;
		}

		public List<PictureCelebrity> getPicturesArray() {
			return pictureCelebrityArray;
		}

		/**
		 * Fetched once when the adapter is built; count, items and the viewer's list all read this
		 * same reference.
		 */
		private List<PictureCelebrity> pictureCelebrityArray = MyFavoritesData
				.getInstance().getMyFavorites();
		/**
		 * The activity, used to create cells and to look up the window manager.
		 */
		private Context mContext;
	}
}
