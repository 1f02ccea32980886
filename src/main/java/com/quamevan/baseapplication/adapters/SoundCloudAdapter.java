/*
 * Shows SoundCloud tracks as checkable rows. ArrayAdapter inflates row_soundcloud, and getView
 * then replaces the row text with the track's title.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.SoundCloud;

import java.util.List;

/**
 * ArrayAdapter's item id is the position, which SoundCloudFragment uses as a list position.
 */
public class SoundCloudAdapter extends ArrayAdapter<SoundCloud> {

	public SoundCloudAdapter(Context context, int resource, List<SoundCloud> objects) {
		// Rows always come from row_soundcloud, as AudiosListAdapter does with audios_row.
		super(context, R.layout.row_soundcloud, R.id.rowSoundcloud, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter fills rowSoundcloud with the item's toString; the next lines overwrite
		// that with the title field.
		View row = super.getView(position, convertView, parent);
		CheckedTextView chk = (CheckedTextView) row.findViewById(R.id.rowSoundcloud);
		chk.setText(getItem(position).title);
		return row;
	}
}
