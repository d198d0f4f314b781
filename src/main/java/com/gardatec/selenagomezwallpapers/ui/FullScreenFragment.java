package com.gardatec.selenagomezwallpapers.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;

/**
 * One page of FullScreenActivity's pager: the full-size picture of the "picture" argument. A tap
 * on it goes to the activity, which shows or hides the action bar.
 */
public class FullScreenFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PictureCelebrity picture = getArguments().getParcelable("picture");
		FullScreenActivity activity = (FullScreenActivity) getActivity();

		ImageView imageView = new ImageView(activity);
		activity.getImageDownloader().download(picture.getUrl(), imageView);
		imageView.setOnClickListener(activity);
		return imageView;
	}
}
