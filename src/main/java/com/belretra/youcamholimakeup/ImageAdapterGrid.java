/*
 * Feeds the sticker grid: each position maps to the drawable at the same index of
 * Constants.imageSrc, which is shown in a plain ImageView.
 */
package com.belretra.youcamholimakeup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapterGrid extends BaseAdapter {
	private final Context context;
	private final int count;

	public ImageAdapterGrid(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	@Override
	public int getCount() {
		// The count comes from the caller, not from imageSrc, so it must not exceed imageSrc's 21
		// entries, because getItem and getView index that array by position.
		return count;
	}

	@Override
	public Object getItem(int position) {
		return Constants.imageSrc[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; any other view is replaced by a
		// new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		imageView.setImageResource(Constants.imageSrc[position]);
		return imageView;
	}
}
