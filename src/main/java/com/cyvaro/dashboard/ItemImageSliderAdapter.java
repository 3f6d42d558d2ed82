/*
 * Supplies the pages of an item's image gallery to a JazzyViewPager. Each page inflates a row
 * whose image is loaded by BaseActivity.setItemImage560 from the list entry and URL. Each page
 * view is also registered with the pager under its position, which destroyItem then uses to find
 * the view to remove. Tapping a page opens ImageViewActivity with that image and the item name.
 */
package com.cyvaro.dashboard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.chat.ImageViewActivity;
import com.cyvaro.utils.JazzyViewPager;
import com.cyvaro.utils.OutlineContainer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ItemImageSliderAdapter extends PagerAdapter
{
	LayoutInflater inflater;
	List<String> listImages = new ArrayList<String>();
	Context context;
	Picasso imageloader;
	JazzyViewPager vpItemImage;
	TextView tvProductName;
	String URL;
	String itemName;

	public ItemImageSliderAdapter(Context context, JazzyViewPager vpItemImage, List<String> listImages, String URL, String itemName)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.vpItemImage = vpItemImage;
		this.listImages = listImages;
		this.URL = URL;
		this.itemName = itemName;
		imageloader = Picasso.with(context);
	}

	@Override
	public int getCount()
	{
		return listImages.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The view is found through the pager's position map rather than the passed object, so
		// this depends on the setObjectForPosition call made in instantiateItem.
		container.removeView(vpItemImage.findViewFromObject(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ViewHolder viewHolder = new ViewHolder();
		// Inflated without a parent, then added to the container on the next line.
		View view = inflater.inflate(R.layout.row_itemimage_slider, null);
		container.addView(view);

		final String itemImage = listImages.get(position);

		viewHolder.ivItemImage = (ImageView) view.findViewById(R.id.ivItemImage);
		BaseActivity.setItemImage560(context, viewHolder.ivItemImage, itemImage, URL);

		vpItemImage.setObjectForPosition(view, position);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i("", "itemImage====" + itemImage);
				// Sends the "ItemImage" and "ItemName" extras; ImageViewActivity reads these to
				// load the image and to set its header to the item name.
				context.startActivity(new Intent(context, ImageViewActivity.class).putExtra("ItemImage", itemImage).putExtra("ItemName", itemName));
			}
		});

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		// instantiateItem returns the inflated view itself, so when the pager gives an
		// OutlineContainer, its first child is compared with the object instead of the container.
		if (view instanceof OutlineContainer)
		{
			return ((OutlineContainer) view).getChildAt(0) == obj;
		}
		else
		{
			return view == obj;
		}
	}

	class ViewHolder
	{
		ImageView ivItemImage;
	}

}
