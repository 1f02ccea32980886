/*
 * Lists the URL strings of a single Post, one listview_twitter row per URL, reusing recycled rows
 * through a tagged holder.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Post;

public class PostUrlAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Post post;

	public PostUrlAdapter(Context context, Post post) {
		this.post = post;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Zero rows when the post is null or its URL list is null or empty, so in those cases
		// getView has no position to read.
		return post != null && post.getUrls() != null
				&& !post.getUrls().isEmpty() ? post.getUrls().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return post != null && post.getUrls() != null
				&& !post.getUrls().isEmpty() ? post.getUrls().get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A recycled row already holds its ViewHolder in the tag; a new row is inflated once and
		// tagged, so lookups happen only then.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listview_twitter, null);

			holder.url = (TextView) convertView.findViewById(R.id.url_twitter);

			convertView.setTag(holder);
		}

		String url = post.getUrls().get(position);

		holder.url.setText(url);

		return convertView;
	}

	private static class ViewHolder {

		TextView url;

	}
}
