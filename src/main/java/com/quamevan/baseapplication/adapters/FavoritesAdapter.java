/*
 * Lists saved tweets and lets the user share one or add or remove it as a favorite through an icon
 * menu. Tapping a row's icon calls showMenuOptions, which records the tweet and whether
 * FavoritesDatabase already holds it, then shows an IconContextMenu with this adapter as its
 * listener. The chosen item comes back to onClick, which acts on those recorded fields, so
 * showMenuOptions must run before each onClick. Removing a favorite calls the OnOptionSelect
 * callback so the owner can reload the list.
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
import com.quamevan.baseapplication.db.FavoritesDatabase;
import com.quamevan.baseapplication.model.Twitter;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.widget.IconContextMenu;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter implements IconContextMenu.IconContextMenuOnClickListener {

	private LayoutInflater inflater;
	private ArrayList<Twitter> twitters;
	private Context context;
	private FragmentManager fragManager;
	/**
	 * Menu item ids passed to addItem; the menu returns them to onClick as menuId.
	 */
	public static final int FAVORITE = 1;
	public static final int SHARE = 2;
	/**
	 * Tweet and favorite state that showMenuOptions captures for the next onClick; opening another
	 * menu overwrites both.
	 */
	private Twitter twitter = null;
	private boolean favoriteExist = false;
	private OnOptionSelect onOptionSelect;

	public FavoritesAdapter(Context context, ArrayList<Twitter> twitters, FragmentManager fragManager) {
		this.twitters = twitters;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.fragManager = fragManager;
	}

	@Override
	public int getCount() {
		return twitters != null && !twitters.isEmpty() ? twitters.size() : 0;
	}

	@Override
	public Twitter getItem(int position) {
		return twitters != null && !twitters.isEmpty() ? twitters.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the holder is only
		// a local and is never stored as a tag.
		Twitter twitter = twitters.get(position);
		ViewHolder holder = new ViewHolder();

		convertView = this.inflater.inflate(R.layout.main_twitter, null);

		holder.message = (TextView) convertView.findViewById(R.id.txt_main_message);
		holder.time = (TextView) convertView.findViewById(R.id.txt_list_time);
		holder.btnFavorite = (ImageView) convertView.findViewById(R.id.img_favorite);

		holder.btnFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the tweet up in the list at click time, using the position captured when
				// the row was bound.
				showMenuOptions(twitters.get(position));
			}
		});

		holder.message.setText(twitter.getMessage());
		holder.time.setText(twitter.getTime());

		return convertView;
	}

	private static class ViewHolder {
		TextView message;
		TextView time;
		ImageView btnFavorite;
	}

	@Override
	public void onClick(int menuId) {
		switch (menuId) {
		case FAVORITE:

			// Each favorite action opens the database and closes it once the insert or delete is
			// done.
			FavoritesDatabase favoritesDatabase = new FavoritesDatabase(context);
			// The flag set when the menu was built picks the action: a stored favorite is deleted
			// and the owner is told, and any other tweet is inserted; only removal calls onSelect.
			if (favoriteExist) {
				favoritesDatabase.deleteById(twitter.getId());

				if (this.onOptionSelect != null) {
					this.onOptionSelect.onSelect();
				}
			} else {
				favoritesDatabase.insertTwitter(twitter);
			}
			favoritesDatabase.close();

			AnalyticsTracker.sendEvent("Favoritos", context.getString(R.string.tracker_capa_favoritos), null, null);

			break;

		case SHARE:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String messageShare = context.getString(R.string.message_share);

			// The shared text is message_share, then each non-blank URL, then the tweet text
			// without URLs, each joined by one space; URLs "a" and " " with text "hi" give the
			// prefix followed by " a hi".
			if (!twitter.getUrls().isEmpty()) {
				for (String url : twitter.getUrls()) {
					if (url != null && !url.trim().equals("")) {
						messageShare = messageShare + " " + url;
					}
				}
			}

			messageShare += " " + twitter.getMessageWithoutUrls();

			shareIntent.putExtra(Intent.EXTRA_TEXT, messageShare);
			// Wraps the send intent in a system chooser titled Compartilhar, so the user picks the
			// target app.
			context.startActivity(Intent.createChooser(shareIntent, "Compartilhar"));

			AnalyticsTracker.sendEvent("Compartilhar", context.getString(R.string.tracker_capa_compartilhar), null, null);

			break;
		default:
			break;
		}
	}

	public void showMenuOptions(Twitter twitter) {
		this.twitter = twitter;

		final IconContextMenu iconContextMenu = new IconContextMenu();
		iconContextMenu.addItem(this.context.getResources(), R.string.main_options_share, R.drawable.share, SHARE);
		FavoritesDatabase favoritesDatabase = new FavoritesDatabase(this.context);
		// The lookup chooses only the label, remove or add; both entries use the same icon and the
		// FAVORITE id, so onClick relies on favoriteExist to tell them apart.
		if (favoritesDatabase.getFavoriteById(twitter.getId()) != null) {
			favoriteExist = true;
			iconContextMenu.addItem(this.context.getResources(), R.string.main_options_favorite_remove, R.drawable.favortitar, FAVORITE);
		} else {
			favoriteExist = false;
			iconContextMenu.addItem(this.context.getResources(), R.string.main_options_favorite, R.drawable.favortitar, FAVORITE);
		}
		favoritesDatabase.close();
		iconContextMenu.setOnClickListener(this);
		// The menu is shown through the fragment manager under the tag DIALOG.
		iconContextMenu.show(this.fragManager, "DIALOG");
	}

	public OnOptionSelect getOnOptionSelect() {
		return onOptionSelect;
	}

	public void setOnOptionSelect(OnOptionSelect onOptionSelect) {
		this.onOptionSelect = onOptionSelect;
	}

	/**
	 * Implemented by the owner and called only after a favorite has been removed.
	 */
	public interface OnOptionSelect {
		public void onSelect();
	}
}
