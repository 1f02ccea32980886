/*
 * Renders a mixed list in which Date items act as section headers, Evento items are tappable
 * events and String items are plain text rows. getView recycles one TextView per row and restyles
 * it according to the item's runtime type. Tapping an event begins a new transaction on the stored
 * FragmentManager and asks ScreenManager for the EVENT_DETAIL screen with that event. setEvents
 * replaces the list without calling notifyDataSetChanged.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.util.ScreenManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsAdapter extends BaseAdapter {
	/**
	 * Holds Date, Evento and String items in display order; getView styles each one by its type.
	 */
	private ArrayList<Object> events;
	private LayoutInflater inflater;
	private Context context;
	private FragmentManager fragmentManager;
	/**
	 * Formats header dates as a two-digit day, a two-digit month and a four-digit year joined by
	 * dashes; one formatter is shared by every instance.
	 */
	private static final SimpleDateFormat DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

	public EventsAdapter(Context context, ArrayList<Object> events,
			FragmentManager fragmentManager) {
		this.events = events;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		return events != null && !events.isEmpty() ? events.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return events != null && !events.isEmpty() ? events.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row brings its holder in the tag; a new row gets one so later binds skip
		// findViewById.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = this.inflater
					.inflate(R.layout.txt_event_list, null);
			holder.data = (TextView) convertView.findViewById(R.id.event_txt);
			convertView.setTag(holder);
		}

		Object object = events.get(position);

		// Each branch resets layout params, background and text colour, and only an event row
		// gets a click listener back. A recycled row may last have shown a different kind of item.
		holder.data.setOnClickListener(null);
		if (object instanceof Date) {
			Date data = (Date) events.get(position);
			holder.data.setText(DATE_OUTPUT_FORMAT.format(data));
			// Header rows fill the parent in both directions and use the separator drawable with
			// white text.
			holder.data.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			holder.data.setBackgroundResource(R.drawable.separador_eventos);
			holder.data.setTextColor(Color.WHITE);
		} else if (object instanceof Evento) {
			final Evento evento = (Evento) events
					.get(position);

			holder.data.setText(evento.getName());

			// Event rows are 60 pixels high, because LayoutParams takes raw pixel sizes; clearing
			// the background removes a header's separator left on a recycled row.
			holder.data.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 60));

			holder.data.setBackgroundDrawable(null);
			holder.data.setTextColor(Color.BLACK);

			holder.data.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					Bundle extras = new Bundle();					
					extras.putSerializable("EVENTO", evento);
					
					// Each tap begins its own transaction, so no two taps share one.
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					
					ScreenManager.getInstance().showFragment(fragmentTransaction, "EVENT_DETAIL", extras);
				}
			});

		} else if (object instanceof String) {
			// Text rows are styled like event rows but get no listener, so tapping them does
			// nothing.
			holder.data.setText((String) object);
			holder.data.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 60));
			holder.data.setBackgroundDrawable(null);
			holder.data.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public ArrayList<Object> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Object> events) {
		this.events = events;
	}

	private static class ViewHolder {
		TextView data;
	}
}
