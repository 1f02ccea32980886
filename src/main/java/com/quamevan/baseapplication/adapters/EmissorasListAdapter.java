/*
 * Renders radio stations, each with a play icon, and turns the icon red for the selected station.
 * Callers set the play listener, then supply items and the selection; both setters call
 * notifyDataSetChanged so the list redraws. The listener is attached only when a row is first
 * inflated. It learns which station was tapped from the icon's tag, which getView rewrites on
 * every bind.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Emissora;

import java.util.List;

public class EmissorasListAdapter extends BaseAdapter {

	private List<Emissora> items;
	private LayoutInflater inflater;
	/**
	 * Read only when a row is inflated, so rows created before setOnPlayListener keep whatever
	 * listener they got then.
	 */
	private View.OnClickListener onPlayListener;
	private Emissora selectedItem;

	public EmissorasListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnPlayListener(View.OnClickListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	public void setItems(List<Emissora> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setSelectedItem(Emissora emissora) {
		this.selectedItem = emissora;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Emissora getItem(int position) {
		// Relies on items being set; getCount reports 0 while it is null, so the list asks for no
		// positions then.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Emissora emissora = getItem(position);

		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = this.inflater.inflate(R.layout.emissoras_row, null);

			holder = new ViewHolder();
			holder.cityView = (TextView) convertView.findViewById(R.id.txt_emissora_cidade);
			holder.titleView = (TextView) convertView.findViewById(R.id.txt_emissora_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.emissorasRow_play);
			holder.imageView.setOnClickListener(this.onPlayListener);
			convertView.setTag(holder);
		}

		// The cidade view shows the station name and the title view shows its frequency.
		holder.cityView.setText(emissora.getName());
		holder.titleView.setText(emissora.getFrequency());

		// Stations without an HLS stream URL hide the icon as INVISIBLE, so it keeps its space in
		// the row but cannot be tapped.
		holder.imageView.setVisibility(TextUtils.isEmpty(emissora.getUrlStreamingHls()) ? View.INVISIBLE : View.VISIBLE);
		// The shared play listener reads the station back from this tag, so the tag must follow
		// each rebind.
		holder.imageView.setTag(emissora);

		// Highlight the selected station
		if ((this.selectedItem != null)
				&& ((emissora.getId() == this.selectedItem.getId()) || (this.selectedItem.getName().compareTo(emissora.getName()) == 0))) {
			// A row matches when either its id or its name equals the selection's, so the same
			// name under a different id still turns red; every other row is set back to the plain
			// icon because rows are recycled.
			holder.imageView.setImageResource(R.drawable.play_red);
		} else {
			holder.imageView.setImageResource(R.drawable.play);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView cityView;
		TextView titleView;
		ImageView imageView;
	}
}
