/*
 * Feeds a ListView with blog rows. getCount and getItem read the list handed to the constructor,
 * and getView inflates item_blog once per recycled row, keeping its two views in a ViewHolder
 * stored as the row's tag. The list is held by reference, not copied, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Blog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Blog list adapter showing the title and an optional image.
 */
public class BlogAdapter extends BaseAdapter {

	private ArrayList<Blog> blogs;
	private LayoutInflater inflater;

	public BlogAdapter(Context context, ArrayList<Blog> blogs) {
		this.blogs = blogs;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (blogs != null && !blogs.isEmpty()) ? blogs.size() : 0;
	}

	@Override
	public Blog getItem(int position) {
		// An empty or null list gives null for any position; otherwise an out-of-range position
		// throws from ArrayList.get.
		return (blogs != null && !blogs.isEmpty()) ? blogs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row's position, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null) {
			// A recycled row already carries the holder set below, so findViewById runs only when
			// a row is first inflated.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Passing parent with false uses the parent's layout params without attaching the
			// view; the ListView attaches it itself.
			convertView = inflater.inflate(R.layout.item_blog, parent, false);

			holder.title = (TextView) convertView.findViewById(R.id.txt_blog_title);
			holder.thumb = (ImageView) convertView.findViewById(R.id.img_blog_thumb);
			convertView.setTag(holder);
		}

		Blog blog = blogs.get(position);
		holder.title.setText(blog.getTitle());

		// Visibility is set on both branches because the row may be recycled.
		if (blog.getImage() != null && blog.getImage().length() > 0) {
			holder.thumb.setVisibility(View.VISIBLE);
			// Picasso loads the image off the main thread and sets it into the view when it
			// arrives.
			Picasso.with(holder.thumb.getContext()).load(blog.getImage()).into(holder.thumb);
		} else {
			holder.thumb.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		ImageView thumb;
	}
}
