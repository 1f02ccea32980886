/*
 * Lists the url strings of one Twitter, one TextView row each, reusing row views through a tagged
 * ViewHolder.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Twitter;

public class TwitterUrlAdapter extends BaseAdapter {

	private Twitter twitter;
	private LayoutInflater inflater;
	
	public TwitterUrlAdapter(Context context, Twitter twitter) {
		this.twitter = twitter;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null Twitter, a null url list or an empty one all give zero rows, and getItem returns
		// null in those cases.
		return (twitter != null && twitter.getUrls() != null && !twitter.getUrls().isEmpty()) ? twitter.getUrls().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (twitter != null && twitter.getUrls() != null && !twitter.getUrls().isEmpty()) ? twitter.getUrls().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_twitter, null);
			holder.url = (TextView) convertView.findViewById(R.id.url_twitter);
			
			convertView.setTag(holder);
		}

		// Reads the url straight from the Twitter on each bind, so changes to its list appear the
		// next time a row is drawn.
		String url = twitter.getUrls().get(position);
		holder.url.setText(url);
		return convertView;
	}

	private static class ViewHolder {
		TextView url;
	}
}
