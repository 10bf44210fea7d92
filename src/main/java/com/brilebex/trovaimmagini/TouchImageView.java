/*
 * An ImageView with only the layout-inflation constructor, so it can be created from XML but not
 * from code with a context alone.
 */
package com.brilebex.trovaimmagini;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of a full-screen page; FullScreenImageAdapter tags it with the picture's path.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
