/*
 * Shows audio titles in checkable ListView rows and marks the one the player reports as current.
 * ArrayAdapter inflates or recycles each row and fills it first, then getView puts the title into
 * the row's CheckedTextView. It sets the checked state on the parent ListView from PlayerApp's
 * current audio id, which it compares directly with row positions.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Audio;
import com.quamevan.baseapplication.widget.PlayerApp;

import java.util.List;

public class AudiosListAdapter extends ArrayAdapter<Audio> {

	/**
	 * The same list is handed to ArrayAdapter, so the count, item lookup and rendering all read
	 * this one reference.
	 */
	private List<Audio> audios;

	private String TAG = "AudiosListAdapter";

	public AudiosListAdapter(Context context, int resource,
			List<Audio> objects) {
		// Rows come from audios_row, and the base class first writes each item's toString into
		// rowAudio; getView then overwrites that text with the title.
		super(context, R.layout.audios_row, R.id.rowAudio, objects);
		this.audios = objects;
	}

	@Override
	public int getCount() {
		return audios != null && !audios.isEmpty() ? audios.size() : 0;
	}

	@Override
	public Audio getItem(int position) {
		return audios != null && !audios.isEmpty() ? audios.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Audio currentAudio = audios.get(position);

		View row = super.getView(position, convertView, parent);
		CheckedTextView chk = (CheckedTextView) row.findViewById(R.id.rowAudio);

		// Set TextView Text
		chk.setText(currentAudio.getTitle());

		// Set checked state
		ListView list = (ListView) parent;

		// The current id is matched against the row position, so an id of 2 checks the third row;
		// when it is null, each row drawn is unchecked.
		if (PlayerApp.getInstance().getCurrentAudioId() != null) {
			int positionSelect = PlayerApp.getInstance().getCurrentAudioId();

			if (position == positionSelect) {
				list.setItemChecked(position, true);
			}
		} else {
			list.setItemChecked(position, false);
		}

		return row;
	}
}
