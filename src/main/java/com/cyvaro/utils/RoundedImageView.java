/*
 * Adds only the two pass-through constructors, so layouts can name this class while all the
 * drawing comes from the parent class.
 */
package com.cyvaro.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView that draws its picture with rounded corners or as an oval, inside a border:
 * the served RoundedImageView library, under the name the screens use.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor with the XML attributes, which lets the parent class
	 * read its corner and border settings.
	 */
	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
