/*
 * Feeds a ViewPager. For each position it inflates layout_fullscreen_image, decodes the picture at
 * that path to suit the screen, tags the image view with the path and adds the page to the
 * container; destroyItem removes it. Pages are the views themselves, so isViewFromObject compares
 * identity.
 */
package com.brilebex.trovaimmagini;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

/**
 * One full-screen page per picture path: the picture in imgDisplay, tagged with its path, and a
 * button that closes the viewer.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private final Activity activity;
	/**
	 * Held by reference; changing the list must be followed by notifyDataSetChanged so the pager
	 * sees the new count.
	 */
	private final ArrayList<String> imagePaths;

	public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
		this.activity = activity;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, the current one first, so that
	 * findViewById(R.id.imgDisplay) then finds the page on screen.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = activity.getLayoutInflater().inflate(R.layout.layout_fullscreen_image, container, false);
		TouchImageView imgDisplay = (TouchImageView) page.findViewById(R.id.imgDisplay);
		String path = imagePaths.get(position);
		// The tag is how callers and tests learn which picture a page shows, through
		// findViewById(R.id.imgDisplay).getTag().
		imgDisplay.setTag(path);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// Half the longer screen side: on a 1080x1920 screen that is 960, so decodeFile halves the
		// picture only while both its sides stay at least 960.
		imgDisplay.setImageBitmap(ImageLoader.decodeFile(path, Math.max(screen.widthPixels, screen.heightPixels) / 2));

		Button btnClose = (Button) page.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
