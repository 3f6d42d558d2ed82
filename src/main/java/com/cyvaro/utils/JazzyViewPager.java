/*
 * Keeps a map from page position to that page's object, and finds the matching child view through
 * the adapter. Whoever builds the pages registers each object with setObjectForPosition.
 * findViewFromObject then scans only the children currently attached and asks the adapter's
 * isViewFromObject which of them belongs to the stored object.
 */
package com.cyvaro.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that keeps the object of each page by its position, so that an adapter can find a
 * page's view again from its position. The chosen transition effect is kept with it.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Accordion
	}

	private TransitionEffect mEffect;
	/**
	 * Holds one object per position; a later put for the same position replaces the earlier one.
	 * Nothing here removes entries.
	 */
	private final Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * Returns the child view that holds the page at this position, or null when it has none.
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		PagerAdapter a = getAdapter();
		// If no object was registered for the position, or the pager has no adapter yet, there is
		// nothing to compare against.
		if (o == null || a == null) {
			return null;
		}
		// Only the pages the pager has attached as children are searched, so a stored object whose
		// page is no longer attached also gives null.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}
}
