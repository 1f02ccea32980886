package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.SoundCloud;

import java.util.List;

public class SoundCloudAdapter extends ArrayAdapter<SoundCloud> {

	private List<SoundCloud> sounds;

	public SoundCloudAdapter(Context context, int resource, List<SoundCloud> objects) {
		// Rows always come from row_soundcloud, as AudiosListAdapter does with audios_row.
		super(context, R.layout.row_soundcloud, R.id.rowSoundcloud, objects);
		this.sounds = objects;
	}

	@Override
	public int getCount() {
		return sounds != null && !sounds.isEmpty() ? sounds.size() : 0;
	}

	@Override
	public SoundCloud getItem(int position) {
		return sounds != null && !sounds.isEmpty() ? sounds.get(position) : null;
	}

	/**
	 * SoundCloudFragment uses the item id as a list position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		CheckedTextView chk = (CheckedTextView) row.findViewById(R.id.rowSoundcloud);
		chk.setText(sounds.get(position).title);
		return row;
	}
}
