/*
 * Shows a full-screen pager over a list of pictures passed in the launching intent's extras. It
 * adds a favorite toggle in the action bar and menu actions to save, set as wallpaper, share,
 * clear the image cache or move to other screens. onCreate builds the pager only when a connection
 * is available; otherwise it shows a retry layout that restarts the activity with the same intent.
 * Save, wallpaper and share each download the current page's full image on a one-off background
 * thread and post progress dialogs and toasts back through the Handler made on the main thread.
 * mUri carries the path of the last written file from saveBitmap to the toast, media scan and
 * share-result handlers, and a finish broadcast lets navigation close this activity together with
 * others listening for the same action.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;
import com.gardatec.selenagomezwallpapers.util.FemaleCelebritiesWallpapers;
import com.gardatec.selenagomezwallpapers.util.ImageDownloader;
import com.gardatec.selenagomezwallpapers.util.Utils;
import com.gardatec.selenagomezwallpapers.util.sqllite.MyFavoritesData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FullScreenActivity extends SherlockFragmentActivity implements View.OnClickListener {
    
    private ViewPager mViewPager;
    private ProgressDialog guiProgressDialog;
    private Handler guiThread;
    /**
     * Set by saveBitmap only after a file is fully written, and cleared once the save toast has
     * shown it or the share chooser has returned, so null right after a save means nothing was
     * written.
     */
    private Uri mUri;
    /**
     * Filled from the intent extras in onCreate; the pager adapter is given this same list
     * reference, so changes to its favorite flags are made on the list the adapter holds.
     */
    private List<PictureCelebrity> pictureCelebrity = new ArrayList<PictureCelebrity>();
    private final ImageDownloader imageDownloader = new ImageDownloader();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	// Registered before either layout branch runs, so the finish broadcast reaches this
    	// activity even in the offline layout; onDestroy unregisters it.
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.gardatec.kimkardashianwallpapers.ACTION_FINISH");
    	registerReceiver(receiver, intentFilter);
    	
        super.onCreate(savedInstanceState);
        // Without a connection only the retry layout is shown, and mViewPager stays null.
        // onCreateOptionsMenu picks the matching menu by whether mViewPager is set.
        if(Utils.checkInternetConnection()){
	    	setContentView(R.layout.full_screen_pager);
	        imageDownloader.setMode(ImageDownloader.Mode.FULL_SCREEN);
	        guiProgressDialog = new ProgressDialog(this);
	        guiThread = new Handler();
	
	        mViewPager = (ViewPager)findViewById(R.id.pager);
	        Intent intent = getIntent();
	        Bundle extras = intent.getExtras();
	        pictureCelebrity = extras.getParcelableArrayList("pictures");
	        // Flags each picture whose thumbnail URL already has a favorites entry, so the
	        // favorite icon starts in the right state for any page.
	        for(int i=0; i<pictureCelebrity.size(); i++){
	        	if(MyFavoritesData.getInstance().getFavorite(pictureCelebrity.get(i).getThumbUrl()) != null){
	        		pictureCelebrity.get(i).setIsFavorite(1);
	        	}
	        }
	        int position = extras.getInt("position");
	        
	        ActionBar actionBar = getSupportActionBar();
	        
		    // The adapter is set before setCurrentItem so the requested index can be resolved
		    // against a populated pager.
		    mViewPager.setAdapter(new ImageSliderPagerAdapter(getSupportFragmentManager(), pictureCelebrity));
		    mViewPager.setCurrentItem(position);
		    mViewPager.setPageMargin(10);
		    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
		    actionBar.setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
		   
		    actionBar.setCustomView(R.layout.ab_favorite_btn);
		    actionBar.setDisplayShowCustomEnabled(true);
		    actionBar.setDisplayShowTitleEnabled(true);
		    actionBar.setDisplayShowHomeEnabled(true);
		    actionBar.setTitle(extras.getString("name"));
		    // When the caller set this boolean extra a different icon is used, and
		    // onOptionsItemSelected forwards the same extra when opening favorites.
		    if (extras.getBoolean("kim")) {
				actionBar.setIcon(R.drawable.ic_main_2);
			}
		
		    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					public void onPageSelected(int arg0) {
					}
					
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
						// Runs on every scroll step and reads the pager's current index, so the
						// favorite icon switches as soon as that index changes rather than only
						// when a page settles.
						View v = getSupportActionBar().getCustomView();
						if(pictureCelebrity.get(mViewPager.getCurrentItem()).getIsFavorite() == 0){
							((ImageButton)v.findViewById(R.id.favorite_btn)).setBackgroundResource(R.drawable.favorite_button_white);
						}else{
							((ImageButton)v.findViewById(R.id.favorite_btn)).setBackgroundResource(R.drawable.favorite_button_red);
						}
						
					}
					
					public void onPageScrollStateChanged(int arg0) {
					}
				});
        }else{
        	setContentView(R.layout.no_internet);
        	Button retry = (Button) findViewById(R.id.btn_retry);
        	retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // Restarting with the original intent reruns onCreate with the same extras,
					 // which repeats the connection check.
					 Intent reintent = getIntent();
			         finish();
			         startActivity(reintent);
					
				}
			});
        }
    }
    
    public ImageDownloader getImageDownloader(){
    	return imageDownloader;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Follows the branch taken in onCreate, because the favorite button and this menu read
		// mViewPager and the picture list.
		if(mViewPager != null){
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.full_screen_options, menu);
			View cv = getSupportActionBar().getCustomView();
			ImageButton ib = (ImageButton) cv.findViewById(R.id.favorite_btn);
			if(pictureCelebrity.get(mViewPager.getCurrentItem()).getIsFavorite() == 0){
				ib.setBackgroundResource(R.drawable.favorite_button_white);
			}else{
				ib.setBackgroundResource(R.drawable.favorite_button_red);
			}
			// Toggles both the stored favorite, removed by thumbnail URL, and the in-memory flag,
			// so the scroll listener and the next menu build show the same state.
			getSupportActionBar().getCustomView().findViewById(R.id.favorite_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ImageButton ib = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.favorite_btn);
					if(pictureCelebrity.get(mViewPager.getCurrentItem()).getIsFavorite() == 0){
						MyFavoritesData.getInstance().addNewFavorite(pictureCelebrity.get(mViewPager.getCurrentItem()));
						pictureCelebrity.get(mViewPager.getCurrentItem()).setIsFavorite(1);
						ib.setBackgroundResource(R.drawable.favorite_button_red);
					}else{
						MyFavoritesData.getInstance().removeFavorite(pictureCelebrity.get(mViewPager.getCurrentItem()).getThumbUrl());
						pictureCelebrity.get(mViewPager.getCurrentItem()).setIsFavorite(0);
						ib.setBackgroundResource(R.drawable.favorite_button_white);
					}
					
				}
			});
		}else{
		    MenuInflater inflater = getSupportMenuInflater();
		    inflater.inflate(R.menu.activity_gallery, menu);
		}
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handled items return true after the switch; any other id is passed to the superclass.
		switch (item.getItemId())
        {
            case R.id.menu_clear_disk_cache:
            	ImageDownloader.clearCache();
                Toast.makeText(this, R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_save:
            	save();
                break;
            case R.id.menu_set_as_wallpaper:
            	setWallpaper();
            	break;
            case R.id.menu_share:
            	share();
            	break;
            case R.id.menu_goto_categories:
            	// Starting the categories screen with CLEAR_TOP and then broadcasting the finish
            	// action closes every activity listening for it, this one included, leaving
            	// categories on top.
            	Intent intent = new Intent(this, CatagoriesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("com.gardatec.kimkardashianwallpapers.ACTION_FINISH");
                startActivity(intent);
                sendBroadcast(intentBroadcast);
                finish();
            	break;
            case R.id.menu_goto_favorites:
            	Intent fav = new Intent(this, FavoritesActivity.class);
            	if (getIntent().getExtras().getBoolean("kim")) {
					fav.putExtra("kim", true);
				}
            	startActivity(fav);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	 
    
    public void save() {
        ExecutorService transThread;
        // Each call makes a fresh single-thread executor; shutdown right after execute still lets
        // the queued task run to completion and then ends the thread.
        transThread = Executors.newSingleThreadExecutor();
        transThread.execute(new Runnable() {

            @Override
            public void run() {
                // Dialog and toast calls are posted through guiThread because this runnable runs
                // off the main thread.
                simpleProgressDialog(true, "Saving picture...");
                imageDownloader.setMode(ImageDownloader.Mode.SHARE_SAVE);
                Bitmap bitmap = imageDownloader.downloadBitmap(pictureCelebrity.get(mViewPager.getCurrentItem()).getUrl());
                if (bitmap != null) {
                    saveBitmap(bitmap);
                    // mUri stays null when storage was not mounted or the write failed, so the
                    // scan is skipped and the toast reports that nothing was saved.
                    if (mUri != null)
	                    scanMedia(mUri);
                    showSaveToast();
                } else {
                	showErrorMessage("Error while retrieving image, image not saved");
                }
                if (bitmap != null)
                    bitmap.recycle();
                simpleProgressDialog(false, null);
            }
        });
        transThread.shutdown();
    }
    
    private void simpleProgressDialog(final boolean start, final String message)
    {
        guiThread.post(new Runnable() {
            @Override
            public void run() {
                if(start)
                {
                	// Pins the orientation the screen already has while the dialog is up; the
                	// dismiss branch hands orientation back to the sensor.
                	if(isOrientationLand()){
                		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                	}else{
                		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                	}
                    guiProgressDialog.setCancelable(false);
                    guiProgressDialog.setCanceledOnTouchOutside(false);
                    guiProgressDialog.setMessage(message);
                    guiProgressDialog.show();
                }
                else
                {
                	guiProgressDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
    }
        
    private void showSaveToast() {
        guiThread.post(new Runnable() {
            @Override
            public void run() {
                if (mUri != null) {
                    Toast.makeText(FullScreenActivity.this, 
                            "Image saved to: " + mUri.getPath(), 
                            Toast.LENGTH_LONG).show();
                    // Clearing the path after showing it keeps a later save or share from reading
                    // this file's location.
                    mUri = null;
                }                                
                else {
                    Toast.makeText(FullScreenActivity.this, 
                            "Can not save image to external storage", 
                            Toast.LENGTH_LONG).show();                    
                }  
            }
        });
    }

    private void showErrorMessage(final String msg) {
        guiThread.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FullScreenActivity.this, msg, Toast.LENGTH_LONG).show();            
            }
        });        
    }
    
    public void saveBitmap(Bitmap bitmap) {
        
        // Writes nothing and leaves mUri unchanged unless external storage reports it is mounted.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {            
        	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The image is compressed to JPEG at quality 100 in memory first, and the bitmap's
            // pixels are released before any file work.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            bitmap.recycle();
            File sd = Environment.getExternalStorageDirectory();
            File dest = new File(sd.getAbsolutePath() + "/FemCelebritiesWallpapers");
            dest.mkdirs();
            // Names the file after the celebrity and page index, then adds a counter until the
            // name is free; if "Name - 3.jpg" exists the next tries are "Name - 3(1).jpg", "Name -
            // 3(2).jpg" and so on.
            File destination = new File(dest, pictureCelebrity.get(mViewPager.getCurrentItem()).getCelebrityName() + " - " + mViewPager.getCurrentItem() +".jpg");
            int i = 0;
            while (destination.exists()) {
            	i++;
            	destination = new File(dest, pictureCelebrity.get(mViewPager.getCurrentItem()).getCelebrityName() + " - " + mViewPager.getCurrentItem() + "("+ i +")" +".jpg");
			}
            try {
                destination.createNewFile();
                FileOutputStream fo = new FileOutputStream(destination);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
                // Reached only after the bytes were written and the stream closed; an IOException
                // skips this line, leaving mUri as it was.
                mUri = Uri.fromFile(destination);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bytes.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Builds one FullScreenFragment per page with its picture in the "picture" argument; the page
     * count follows the size of the list passed in.
     */
    private class ImageSliderPagerAdapter extends FragmentStatePagerAdapter {

    	 private List<PictureCelebrity> pictureCelebrity = new ArrayList<PictureCelebrity>();

	        public ImageSliderPagerAdapter(FragmentManager fm, List<PictureCelebrity> pictures) {
	            super(fm);
	            pictureCelebrity = pictures;
	        }

	        @Override
	        public Fragment getItem(int position) {
	            
	            Fragment frag = new FullScreenFragment();
	            Bundle args = new Bundle();
	            
	            args.putParcelable("picture", pictureCelebrity.get(position));
	            frag.setArguments(args);
	            return frag;
	        }

	        @Override
	        public int getCount() {
	            return pictureCelebrity.size();
	        }
    }
    
    public void setWallpaper() {
        ExecutorService transThread;
        transThread = Executors.newSingleThreadExecutor();
        transThread.execute(new Runnable() {

            @Override
            public void run() {
                simpleProgressDialog(true, "Setting wallpaper...");
                imageDownloader.setMode(ImageDownloader.Mode.SHARE_SAVE);
                // The same steps as save: lock orientation, fetch the full image with the
                // downloader in SHARE_SAVE mode, apply it, then dismiss the dialog on the main
                // thread.
                Bitmap bitmap = imageDownloader.downloadBitmap(pictureCelebrity.get(mViewPager.getCurrentItem()).getUrl());
                
                if (bitmap != null) {
                    setWallpaper(bitmap);
                } else {
                	showErrorMessage("Error while retrieving image, wallpaper not set");
                }
                
                if (bitmap != null)
                    bitmap.recycle();
                simpleProgressDialog(false, "");
            }
        });
        transThread.shutdown();
    }
    
    @Override
    public void setWallpaper(Bitmap bitmap) {
        
        // Crops a region from the top edge whose aspect matches the wallpaper manager's desired
        // size, taking the bitmap's shorter side as the crop's long side.
        WallpaperManager wm = WallpaperManager.getInstance(this);
        int dh = wm.getDesiredMinimumHeight();
        int dw = wm.getDesiredMinimumWidth();
        
        // target aspect ratio
        float ratio;
        
        // Bitmap dimension
        int bw, bh;
        
        // Wide target example: desired 960x800 gives ratio 1.2; a 1000x600 bitmap takes bw 600 and
        // bh (int)(500 + 0.5) = 500.
        if (dw > dh) {
            ratio = (float)dw / (float)dh;
            if (bitmap.getWidth() <= bitmap.getHeight()) { 
                bw = bitmap.getWidth();
                bh = (int)(bw / ratio + 0.5);
            } else {
                bw = bitmap.getHeight();
                bh = (int)(bw / ratio + 0.5);
            }
        } else {
            // Tall target example: desired 500 wide by 1000 high gives ratio 2; an 800x1200 bitmap
            // takes bh 800 and bw (int)(400 + 0.5) = 400.
            ratio = (float)dh / (float)dw;
            if (bitmap.getHeight() <= bitmap.getWidth()) { 
                bh = bitmap.getHeight();
                bw = (int)(bh / ratio + 0.5);
            } else {
                bh = bitmap.getWidth();
                bw = (int)(bh / ratio + 0.5);
            }            
        }
        
        Bitmap newBitmap = null;
        // A crop as wide as the bitmap starts at x 0; a narrower one is centred horizontally, e.g.
        // (800 / 2) - (400 / 2) = 200 for the tall example and (1000 / 2) - (600 / 2) = 200 for
        // the wide one.
        if (bw == bitmap.getWidth())
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh);
        else 
            newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() / 2) - (bw / 2), 0, bw, bh);
        try {
            wm.setBitmap(newBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The cropped copy is recycled whether or not setBitmap throws.
            newBitmap.recycle();
        }
        
        bitmap.recycle();
    }
    
    public void share() {
        ExecutorService transThread;
        transThread = Executors.newSingleThreadExecutor();
        transThread.execute(new Runnable() {

            @Override
            public void run() {
                simpleProgressDialog(true, "Please wait...");
                imageDownloader.setMode(ImageDownloader.Mode.SHARE_SAVE);
                Bitmap bitmap = imageDownloader.downloadBitmap(pictureCelebrity.get(mViewPager.getCurrentItem()).getUrl());
                if (bitmap != null) {
                    // createShareIntent writes the image to storage and sets mUri from that write;
                    // a null mUri means no file exists to attach, so the chooser is not started.
                    Intent intent = createShareIntent(bitmap);
                    if (mUri != null) {
                        // Request code 1001 ties the chooser's return to onActivityResult, which
                        // deletes the file that was shared.
                        startActivityForResult(Intent.createChooser(intent, "Share with:"), 1001);
                    } else {
                    	showErrorMessage("Error while sharing image");
                    }
                } else {
                	showErrorMessage("Error while retrieving image");
                }
                
                if (bitmap != null)
                    bitmap.recycle();
                simpleProgressDialog(false, "");
            }
        });
        transThread.shutdown();
    }
    
    protected Intent createShareIntent(Bitmap bitmap) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("image/*");
        saveBitmap(bitmap);
        bitmap.recycle();
        // EXTRA_STREAM carries the file URI of the copy saveBitmap just wrote.
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        return intent;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The downloader's early-exit flag is cleared here and set again in onPause, which also
        // flushes the image cache each time the activity pauses.
        imageDownloader.setExitTaskEarly(false);
    }

    @Override
    protected void onPause() {
        imageDownloader.setExitTaskEarly(true);
        ImageDownloader.flushCache();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share chooser uses 1001; the temporary file is deleted whatever result code
        // comes back.
        if (requestCode == 1001) {
            if (mUri != null) {
                File f = new File(mUri.getPath());
                f.delete();
                mUri = null;
            }
        }
    }
    
	 /**
	  * Reads the default display's metrics through the application context; a square screen counts
	  * as landscape because the test is h <= w.
	  */
	 private boolean isOrientationLand(){
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) FemaleCelebritiesWallpapers.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		int h = displayMetrics.heightPixels;
		int w = displayMetrics.widthPixels;
		if(h<=w){
			return true;
		}else{
			return false;
		}
	}
	 
	 /**
	  * Finishes the activity on the shared finish action and ignores any other action.
	  */
	 BroadcastReceiver receiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	          if (intent.getAction().equals("com.gardatec.kimkardashianwallpapers.ACTION_FINISH")) {
	              finish();
	          }
	        }
	    };
	    
	    /**
	     * @param uri the uri to the file to scan
	     */
	    private void scanMedia(Uri uri) {
		        // Asks the media scanner to index the saved JPEG so media providers can list it;
		        // the callback only logs the scanned path and the URI it was given.
		        MediaScannerConnection.scanFile(this, new String[] { uri.getPath()}, new String[] {"image/*"},
		            new MediaScannerConnection.OnScanCompletedListener() 
		            {
		                public void onScanCompleted(String path, Uri uri) 
		                {
		                    Log.i("ExternalStorage", "Scanned " + path + ":");
		                    Log.i("ExternalStorage", "-> uri=" + uri);
		                }
		            }
		        );
	    }

	@Override
	public void onClick(View v) {
		ActionBar actionBar = getSupportActionBar();
		if( actionBar.isShowing() ) {
	        actionBar.hide();
	    }
	    else {
	        actionBar.show();
	    }
		
	}

}
