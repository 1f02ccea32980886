/*
 * Binds a list of Video items to rows showing a formatted title, a formatted description and an
 * optional thumbnail, recycling views through a ViewHolder kept in the view tag.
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
import com.quamevan.baseapplication.model.Video;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideosListAdapter extends BaseAdapter {

	private ArrayList<Video> videos;
	private LayoutInflater inflater;
	
	public VideosListAdapter(Context context, ArrayList<Video> videos) {
		this.videos = videos;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, and getItem then returns null.
		return (videos != null && !videos.isEmpty()) ? videos.size() : 0;
	}

	@Override
	public Video getItem(int position) {
		return (videos != null && !videos.isEmpty()) ? videos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Inflated against the parent without attaching, so the layout's own parameters apply
			// while the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.item_videos_list, parent, false);

			holder.message = (TextView)convertView.findViewById(R.id.txt_list_description);
			holder.title = (TextView)convertView.findViewById(R.id.txt_list_title);
			
			holder.thumb = (ImageView)convertView.findViewById(R.id.img_list_thumb);
			convertView.setTag(holder);
		}

		Video video = videos.get(position);
		holder.message.setText(video.getDescriptionFormatted()); 
		holder.title.setText(video.getTitleFormatted());

		// Visibility is reset on each bind so a reused row does not keep a previous thumbnail;
		// Picasso takes its context from the image view.
		if (video.getThumb() != null && video.getThumb().length() > 0) {
			holder.thumb.setVisibility(View.VISIBLE);
			Picasso.with(holder.thumb.getContext()).load(video.getThumb()).into(holder.thumb);
		} else {
			holder.thumb.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView message;
		ImageView thumb;
	}
}
