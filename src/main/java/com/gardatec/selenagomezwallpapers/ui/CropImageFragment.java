/*
 * Downloads the full-size picture for the activity's "url" extra on a background thread, then
 * shows it in a CropImageView with a rectangle outlined over it. onCreateView shows a loading
 * layout and starts setBitmap. BitmapHandler later inflates the crop layout, places the image and
 * draws a rectangle half the fitted picture's size at its top-left corner, then redraws it on each
 * tap. A bitmap held in the RetainFragment is reused, and without a connection a retry layout is
 * shown.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.util.ImageDownloader;
import com.gardatec.selenagomezwallpapers.util.RetainFragment;
import com.gardatec.selenagomezwallpapers.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageFragment extends SherlockFragment {
	private Bitmap mBitmap;
	private Drawable mDrawable;
	private String mUrl;

	private ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Runs on a background thread because the download blocks; the message hands control back to
	 * mHandler's thread. The mode is set before downloading.
	 */
	Runnable setBitmap = new Runnable() {
		public void run() {
			imageDownloader.setMode(ImageDownloader.Mode.SHARE_SAVE);
			mBitmap = imageDownloader.downloadBitmap(mUrl);
			mHandler.sendEmptyMessage(0);
		}
	};

	private DrawableHandler dHandler = new DrawableHandler();
	/**
	 * Both handlers are built with the fragment, so they process messages on the looper of the
	 * thread that constructs it.
	 */
	private BitmapHandler mHandler = new BitmapHandler();
	/**
	 * Created once in onCreate and reused by BitmapHandler, so all rectangle drawing goes to this
	 * view.
	 */
	CropImageView mCiv;
	private ProgressDialog guiProgressDialog;
	private Handler guiThread;
	int desiredWidth;
	int desiredHeight;
	/**
	 * Long side over short side: a desired size of 960x800 gives 1.2, and so does 800x960.
	 */
	float ratio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		guiProgressDialog = new ProgressDialog(getActivity());
		guiThread = new Handler();
		mUrl = getActivity().getIntent().getExtras().getString("url");

		WallpaperManager wm = WallpaperManager.getInstance(getActivity());
		desiredHeight = wm.getDesiredMinimumHeight();
		desiredWidth = wm.getDesiredMinimumWidth();
		mCiv = new CropImageView(getActivity());
		/* Aspect ratio (long side over short side) of the desired wallpaper size */
		if (desiredWidth > desiredHeight)
			ratio = (float) desiredWidth / (float) desiredHeight;
		else
			ratio = (float) desiredHeight / (float) desiredWidth;

		// A retained bitmap is reused only when there is a connection; onCreateView then shows it
		// without downloading.
		if (Utils.checkInternetConnection()) {
			// We restore them from the retained fragment
			RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(getFragmentManager());
			
			if (mRetainFragment.getObj() != null)
				mBitmap = (Bitmap) mRetainFragment.getObj();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		if (Utils.checkInternetConnection()) {
			if (mBitmap == null) {
				v = inflater.inflate(R.layout.loading, container, false);
				/* Download the bitmap in the background */
				ExecutorService transThread = Executors.newSingleThreadExecutor();
				transThread.submit(setBitmap);
				transThread.shutdown();
			} else {

				v = inflater.inflate(R.layout.crop_image, container, false);
				FrameLayout main = (FrameLayout) v.findViewById(R.id.mainFrame);
				// Shows the retained bitmap right away in a new CropImageView.
				CropImageView civ = new CropImageView(getActivity());
				civ.setImageBitmap(mBitmap);
				main.addView(civ);
				}
		} else {
			v = inflater.inflate(R.layout.no_internet, container, false);
			Button retry = (Button) v.findViewById(R.id.btn_retry);
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = getActivity().getIntent();
					getActivity().finish();
					startActivity(i);
				}
			});
		}

		return v;
	}

	private void simpleProgressDialog(final boolean start, final String message) {

		// Posting to guiThread runs show and dismiss on the thread that created that handler in
		// onCreate, so callers on other threads can use this. A start of true shows a
		// non-cancellable dialog with the message, and false dismisses it.
		guiThread.post(new Runnable() {
			public void run() {
				if (start) {
					guiProgressDialog.setCancelable(false);
					guiProgressDialog.setCanceledOnTouchOutside(false);
					guiProgressDialog.setMessage(message);
					guiProgressDialog.show();
				} else
					guiProgressDialog.dismiss();
			}
		});
	}

	private class BitmapHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// A screen rotated or left while loading has no view left to show the result in.
			if (getView() == null) {
				return;
			}
			LayoutInflater mInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup container = (ViewGroup) getView();
			// Clears the loading layout and makes the root fill its parent before the crop layout
			// is inflated into it.
			container.removeAllViews();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.NO_GRAVITY;
			container.setLayoutParams(params);
			FrameLayout main = (FrameLayout) mInflater.inflate(R.layout.crop_image, container).findViewById(R.id.mainFrame);
			mCiv.setImageBitmap(mBitmap);
			main.addView(mCiv);

			mCiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Sizes are read when the tap happens, so the rectangle follows the view's
					// measured size at that moment.
					int ih = mCiv.getMeasuredHeight();
					int iw = mCiv.getMeasuredWidth();
					int iH = mCiv.getDrawable().getIntrinsicHeight();
					int iW = mCiv.getDrawable().getIntrinsicWidth();

					int scaledHeight, scaledWidth;
					if ((float) ih / iH <= (float) iw / iW) {
						scaledWidth = ih * iW / iH;
						scaledHeight = ih;
					} else {
						scaledHeight = iH * iw / iW;
						scaledWidth = iw;
					}
					// The fitted picture is centred in the view, so its top-left corner is offset
					// by half the spare space.
					mCiv.drawRect((iw - scaledWidth) / 2, (ih - scaledHeight) / 2, scaledWidth / 2, scaledHeight / 2);
				}

			});
			// These measured sizes are taken right after the view is added to the layout.
			int ih = mCiv.getMeasuredHeight();
			int iw = mCiv.getMeasuredWidth();
			int iH = mCiv.getDrawable().getIntrinsicHeight();
			int iW = mCiv.getDrawable().getIntrinsicWidth();

			int scaledHeight, scaledWidth;
			// Fits the picture in the view while keeping its aspect, and the axis with the smaller
			// scale fills the view. For a 480x800 view and a 1000x500 picture, 800/500=1.6 exceeds
			// 480/1000=0.48, so the width fills: scaledWidth 480, scaledHeight 500*480/1000=240,
			// and the rectangle starts at (0, 280) with size 240x120.
			if ((float) ih / iH <= (float) iw / iW) {
				scaledWidth = ih * iW / iH;
				scaledHeight = ih;
			} else {
				scaledHeight = iH * iw / iW;
				scaledWidth = iw;
			}
			// The rectangle starts at the fitted picture's top-left corner and is half its width
			// and height.
			mCiv.drawRect((iw - scaledWidth) / 2, (ih - scaledHeight) / 2, scaledWidth / 2, scaledHeight / 2);

		}
	};

	private class DrawableHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Uses the drawable's bounds instead of the fitting math: the rectangle starts at
			// their top-left corner and is half their width and height.
			Drawable drawable = mCiv.getDrawable();
			Rect imageBounds = drawable.getBounds();
			int scaledHeight = imageBounds.height();
			int scaledWidth = imageBounds.width();
			mCiv.drawRect(imageBounds.left, imageBounds.top, scaledWidth / 2, scaledHeight / 2);

		}
	};

}
