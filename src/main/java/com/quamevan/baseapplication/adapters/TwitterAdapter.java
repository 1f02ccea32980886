/*
 * Binds a list of Twitter items to rows showing message, name, time and an optional photo,
 * recycling row views through a ViewHolder stored as the view tag. It also serves as the click
 * listener of a one-item share menu. showMenuOptions records the chosen Twitter in a field before
 * showing the menu, and onClick reads that field to build a plain-text share intent. The menu must
 * therefore be opened through showMenuOptions first.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.widget.IconContextMenu;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TwitterAdapter extends BaseAdapter implements IconContextMenu.IconContextMenuOnClickListener {

	private ArrayList<Twitter> twitters;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Menu item id used both when adding the share item and when matching it in onClick.
	 */
	public static final int SHARE = 1;
	private FragmentManager fragManager;
	private Twitter twitter;
	
	public TwitterAdapter(Context context, ArrayList<Twitter> twitters, FragmentManager fragManager) {
		this.twitters = twitters;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.fragManager = fragManager;
	}

	@Override
	public int getCount() {
		return (twitters != null && !twitters.isEmpty()) ? twitters.size() : 0;
	}

	@Override
	public Twitter getItem(int position) {
		return (twitters != null && !twitters.isEmpty()) ? twitters.get(position) : null;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already carries its holder in the tag; only new views are inflated and
		// have their children looked up.
		if (convertView != null) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_twitter_list, parent, false);

			holder.tag = (TextView)convertView.findViewById(R.id.txt_list_tag);
			holder.title = (TextView)convertView.findViewById(R.id.txt_list_title);
			holder.time = (TextView)convertView.findViewById(R.id.txt_list_time);
			holder.thumb = (ImageView)convertView.findViewById(R.id.img_list_thumb);
			convertView.setTag(holder);
		}

		Twitter twitter = new Twitter(twitters.get(position));
		holder.tag.setText(twitter.getMessage());
		holder.title.setText(twitter.getName());
		holder.time.setText(twitter.getTime());

		// Photo visibility is set on every bind, so a recycled row that showed a photo is hidden
		// when this item has none.
		if (twitter.getPhoto() != null && twitter.getPhoto().length() > 0) {
			holder.thumb.setVisibility(View.VISIBLE);
			Picasso.with(context).load(twitter.getPhoto()).into(holder.thumb);
		} else {
			holder.thumb.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView tag;
		TextView time;
		ImageView thumb;
	}
	
	public void showMenuOptions(Twitter twitter){
		this.twitter = twitter;
		IconContextMenu iconContextMenu = new IconContextMenu();
		iconContextMenu.addItem(context.getResources(), R.string.main_options_share, R.drawable.share, SHARE);
		
		iconContextMenu.setOnClickListener(this);
		iconContextMenu.show(fragManager, "DIALOG");
	}

	@Override
	public void onClick(int menuId) {
		switch(menuId){
			case SHARE:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				
				// The share text is the base string, then each non-blank url preceded by a space,
				// then the message without urls. For urls ["u1", " "] it becomes base + " u1" + "
				// " + message.
				String messageShare = context.getString(R.string.message_share_comunicadores);
				if(!twitter.getUrls().isEmpty()){
					for(String url : twitter.getUrls()){
						if(url != null && !url.trim().equals(""))
							messageShare += " " + url;
					}
				}
				messageShare += " " + twitter.getMessageWithoutUrls();
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, messageShare);
				context.startActivity(Intent.createChooser(shareIntent, "Compartilhar"));
				// The event is sent right after the chooser is launched, whichever target the user
				// picks.
				AnalyticsTracker.sendEvent("Compartilhar", context.getString(R.string.tracker_tweets_compartilhar), null, null);
				
				break;
		}
	}
}
