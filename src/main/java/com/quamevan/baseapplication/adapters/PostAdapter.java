/*
 * Renders a list of Post objects, one item_post row each, filled with the post's title and time. A
 * null or empty list gives zero rows.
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

import java.util.ArrayList;

public class PostAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<Post> posts;
	private Post post;
	private Context context;

	public PostAdapter (Context context, ArrayList<Post> posts) {
		this.posts = posts;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}


	public int getCount() {
		return this.posts != null && !this.posts.isEmpty() ? this.posts.size(): 0;
	}

	public Post getItem(int position) {
		return this.posts != null && !this.posts.isEmpty() ? this.posts.get(position): null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no view state carries over
	 * between positions.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Post post = this.posts.get(position);

		// The holder only groups the two TextViews for this call; it is never stored in the row's
		// tag.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.item_post, null);

		holder.message = (TextView) convertView.findViewById(R.id.txt_main_message);

		holder.time = (TextView) convertView.findViewById(R.id.txt_list_time);

		holder.message.setText(post.getTitle());
		holder.time.setText(post.getTime());

		return convertView;
	}

	private static class ViewHolder {
		TextView message;
		TextView time;
	}
}
