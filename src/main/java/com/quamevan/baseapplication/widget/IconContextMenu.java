/*
 * addItem builds the item list before the dialog is shown. onCreateDialog then wraps that list in
 * an ArrayAdapter whose rows are inflated from main_dialog and hands the adapter to an
 * AlertDialog. A tap looks up the tapped position in that same list, so the items must not change
 * while the dialog is open.
 */
package com.quamevan.baseapplication.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.baseapplication.R;

import java.util.ArrayList;

/**
 * Dialog listing the added items, each with its icon and title. A tap hands the item's action id
 * to the listener and closes the dialog.
 */
public class IconContextMenu extends DialogFragment {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private ArrayList<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>();
	private IconContextMenuOnClickListener onClickListener;

	public IconContextMenu() {
	}

	public void addItem(Resources res, int titleResId, int iconResId, int actionId) {
		// Resolves the title and icon at once, so the item holds the loaded text and drawable
		// rather than resource ids.
		items.add(new IconContextMenuItem(res.getString(titleResId), res.getDrawable(iconResId), actionId));
	}

	public void setOnClickListener(IconContextMenuOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		// The adapter is backed by items itself, so positions in the dialog match positions in the
		// list.
		ArrayAdapter<IconContextMenuItem> adapter = new ArrayAdapter<IconContextMenuItem>(getActivity(), R.layout.main_dialog, items) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when there is none to recycle; the image and text are set
				// on every call.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.main_dialog, parent, false);
				}
				IconContextMenuItem item = getItem(position);
				((ImageView) convertView.findViewById(R.id.main_dialog_image)).setImageDrawable(item.icon);
				((TextView) convertView.findViewById(R.id.main_dialog_text)).setText(item.title);
				return convertView;
			}
		};

		return new AlertDialog.Builder(getActivity())
				.setAdapter(adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onClickListener != null) {
							// which is the tapped row's position, used to find that item's action
							// id.
							onClickListener.onClick(items.get(which).actionId);
						}
						// Runs whether or not a listener is set.
						dismiss();
					}
				})
				.create();
	}

	private static class IconContextMenuItem {
		String title;
		Drawable icon;
		/**
		 * Passed unchanged from addItem to the listener.
		 */
		int actionId;

		IconContextMenuItem(String title, Drawable icon, int actionId) {
			this.title = title;
			this.icon = icon;
			this.actionId = actionId;
		}
	}
}
