/*
 * Supplies one row per PlayList to a list widget, showing only the hour text from getHora.
 * getCount and getItem treat a null or empty list as zero rows. getView reads the list directly,
 * so it depends on being asked only for positions below getCount.
 */
package com.quamevan.baseapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.PlayList;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {

    private List<PlayList> playLists;
    private LayoutInflater inflater;

    public PlayListAdapter(Context context, List<PlayList> objects) {
        this.playLists = objects;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.playLists != null && !this.playLists.isEmpty() ? this.playLists
                .size() : 0;
    }

    /**
     * Returns null when the list is null or empty; on a non-empty list an out-of-range position
     * throws from List.get.
     */
    public PlayList getItem(int position) {
        return this.playLists != null && !this.playLists.isEmpty() ? this.playLists
                .get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PlayList playList = this.playLists.get(position);

        // Reused rows carry their ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated from playlist_row.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.playlist_row, null);
            holder.hour = (TextView) convertView
                    .findViewById(R.id.txt_playlist_hour);
            convertView.setTag(holder);
        }

        holder.hour.setText(playList.getHora());

        convertView.invalidate();

        return convertView;
    }

    private static class ViewHolder {
        TextView hour;
    }
}
