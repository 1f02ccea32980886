/*
 * Lists the event names for a calendar view and opens an event's detail screen when a name is
 * tapped. getView recycles rows through a one-field holder. Each click bundles the Evento with a
 * CALENDAR flag and hands the constructor's transaction to ScreenManager under the EVENT_DETAIL
 * key. setEvents swaps the backing list without calling notifyDataSetChanged, so the caller has to
 * refresh the list itself.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.util.ScreenManager;

import java.util.ArrayList;

public class CalendarEventsAdapter extends BaseAdapter {
	private ArrayList<Evento> events;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Supplied once by the caller and passed unchanged to ScreenManager on every click.
	 */
	private FragmentTransaction fragmentTransaction;

	public CalendarEventsAdapter(Context context, ArrayList<Evento> events, FragmentTransaction fragmentTransaction) {
		this.events = events;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.fragmentTransaction = fragmentTransaction;
	}

	@Override
	public int getCount() {
		return events != null && !events.isEmpty() ? events.size() : 0;
	}

	@Override
	public Evento getItem(int position) {
		return events != null && !events.isEmpty() ? events.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so only a newly inflated row pays
		// for findViewById.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.txt_calendar_detail_list, null);
			holder.data = (TextView) convertView.findViewById(R.id.event_txt);
			convertView.setTag(holder);
		}

		final Evento evento = this.events.get(position);

		holder.data.setText(evento.getName());

		// The listener is replaced on every bind, so a recycled row opens the event now at this
		// position and not the one it showed before.
		holder.data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle args = new Bundle();
				args.putSerializable("EVENTO", evento);
				// Tells the detail screen it was opened from the calendar; the click handler in
				// EventsAdapter sends only EVENTO.
				args.putBoolean("CALENDAR", true);

				ScreenManager.getInstance().showFragment(fragmentTransaction, "EVENT_DETAIL", args);
			}
		});

		return convertView;
	}

	public ArrayList<Evento> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Evento> events) {
		this.events = events;
	}

	private static class ViewHolder {
		TextView data;
	}
}
