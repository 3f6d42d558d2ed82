/*
 * Lets a list ask for more rows when the user reaches its end. init installs a scroll listener
 * that calls the Pagingable listener when the last row shows, and marks a load as running first.
 * The screen must then call onFinishLoading, which clears that mark and records whether more items
 * remain. Without that call, no further load is ever requested.
 */
package com.galvovik.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView that asks its Pagingable listener for more items when it is scrolled to its last row,
 * while it has more items and is not already loading.
 */
public class PagingListView extends ListView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private boolean isLoading;
	/**
	 * This starts false, so no load is asked for until setHasMoreItems(true) or
	 * onFinishLoading(true, ...) is called.
	 */
	private boolean hasMoreItems;
	private Pagingable pagingableListener;

	public PagingListView(Context context) {
		super(context);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The listener is installed through super at construction. ListView holds only one scroll
		// listener, so a later setOnScrollListener call would replace this one and stop the
		// paging.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row counts as reached when first plus visible covers the total. For
				// example, 3 + 7 >= 10 triggers a load. The total > 0 check keeps an empty list
				// from asking for more.
				if (pagingableListener != null && hasMoreItems && !isLoading && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// isLoading is set before the callback, so the many onScroll calls that arrive
					// during one load ask only once.
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
	}

	/**
	 * Ends a load. The screens keep their own lists and adapters, so newItems is not used here.
	 */
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
		// Only this call clears isLoading, so each onLoadMoreItems call must be followed by one
		// call here.
		setHasMoreItems(hasMoreItems);
		isLoading = false;
	}
}
